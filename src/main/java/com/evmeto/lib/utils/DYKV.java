package com.evmeto.lib.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value store used in place of MMKV. Each id is one SharedPreferences file of that name, so
 * values persist across launches.
 */
public class DYKV {

    private static Application sApplication;
    private static final Map<String, DYKV> INSTANCES = new HashMap<>();

    private final SharedPreferences prefs;

    private DYKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Must run before the first getInstance call.
     */
    public static void initialize(Application application) {
        synchronized (INSTANCES) {
            sApplication = application;
        }
    }

    /**
     * The store named id; the same object is returned for the same id.
     *
     * @throws IllegalStateException if initialize has not run
     */
    public static DYKV getInstance(String id) {
        synchronized (INSTANCES) {
            if (sApplication == null) {
                throw new IllegalStateException("DYKV.initialize must be called before getInstance");
            }
            DYKV kv = INSTANCES.get(id);
            if (kv == null) {
                kv = new DYKV(sApplication.getSharedPreferences(id, Context.MODE_PRIVATE));
                INSTANCES.put(id, kv);
            }
            return kv;
        }
    }

    /**
     * The app's default store.
     */
    public static DYKV getDefault() {
        return getInstance("default");
    }

    /**
     * The float stored under key, or defaultValue when there is none (or it is not a float).
     */
    public float getFloat(String key, float defaultValue) {
        try {
            return prefs.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * The string stored under key, or null when there is none.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * The string stored under key, or defaultValue when there is none.
     */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Stores value under key, as putString does.
     */
    public void putStringAlt(String key, String value) {
        putString(key, value);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The boolean stored under key, or defaultValue when there is none (or it is not a boolean).
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return prefs.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Stores value under key, as putBoolean does.
     */
    public void putBooleanAlt(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * The boolean stored under key, or false when there is none (or it is not a boolean).
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Removes every key of this store.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * Stores value under key, as an int.
     */
    public void putIntAlt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * The int stored under key, or 0 when there is none (or it is not an int).
     */
    public int getInt(String key) {
        try {
            return prefs.getInt(key, 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }
}
