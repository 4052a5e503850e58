package com.evmeto.init.api.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Local store of config interface data, kept in one SharedPreferences file so every instance
 * sees the same entries.
 */
public class ConfigCache {

    private static final String SP_NAME = "init_config_cache";

    /**
     * Removes every cached config entry; the next start loads config from the server again.
     */
    public void clear() {
        Context context = DYEnvConfig.context;
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }

    /**
     * The text stored under key, or null when there is none.
     */
    public String get(String key) {
        Context context = DYEnvConfig.context;
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Stores value under key; false when it could not be written.
     */
    public boolean put(String key, String value) {
        Context context = DYEnvConfig.context;
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
