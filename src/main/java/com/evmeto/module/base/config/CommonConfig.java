/*
 * Keeps static start-config asset paths with cache slots for their contents, plus a lazily created
 * singleton that stores the LBS refresh value in the private "AppConfig" SharedPreferences.
 * getInstance must not be reached before DYEnvConfig.application is set, because the constructor
 * reads it.
 */
package com.evmeto.module.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.base.DYEnvConfig;

public class CommonConfig {

    public static final String startConfigPath = "package/android_start.json";

    public static final String delayStartConfigPath = "package/android_delay_start.json";

    public static String cachedStartConfig = null;

    public static String cachedDelayStartConfig = null;

    public static final boolean enableDebug = false;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CommonConfig instance;

    private static final String KEY_LBS_REFRESH = "lbs_refresh";

    private SharedPreferences preferences;

    private CommonConfig() {
        preferences = DYEnvConfig.application.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
    }

    public static CommonConfig getInstance() {
        if (instance == null) {
            synchronized (CommonConfig.class) {
                if (instance == null) {
                    instance = new CommonConfig();
                }
            }
        }
        return instance;
    }

    public String getLbsRefresh() {
        // Stored as a string; returns "30" until setLbsRefresh has written a value.
        return preferences.getString(KEY_LBS_REFRESH, "30");
    }

    public void setLbsRefresh(String lbsRefresh) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putString(KEY_LBS_REFRESH, lbsRefresh).apply();
    }

    public static void reportEvent(Object id, Object roomId, String from) {
        reportEvent(id, roomId, from, false);
    }

    public static void reportEvent(Object id, Object roomId, String from, boolean nctp) {
        if (DYEnvConfig.isDebug) {
        }
    }

}
