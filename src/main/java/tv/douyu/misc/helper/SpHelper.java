package tv.douyu.misc.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Thin wrapper over one SharedPreferences file of the application.
 * DYEnvConfig.application must be set before the first instance is created.
 */
public class SpHelper {

    /**
     * File used by the no-argument constructor.
     */
    private static final String DEFAULT_NAME = "SpHelper";

    private final SharedPreferences preferences;

    public SpHelper() {
        this(DEFAULT_NAME);
    }

    public SpHelper(String name) {
        preferences = DYEnvConfig.application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * False when the key was never stored.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Written synchronously, so a flag stored while the process is crashing is on disk before it
     * dies.
     */
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * "" when the key was never stored.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
