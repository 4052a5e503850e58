/*
 * A lazily created singleton for H5 settings; the help contact is kept in the private "AppConfig"
 * preferences.
 */
package com.evmeto.module.h5.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.base.DYEnvConfig;

public class MH5Config {

    public static final String PLATFORM = "android";

    /**
     * Runs when the holder class builds the instance, so DYEnvConfig.application must be set
     * before the first getInstance call.
     */
    private SharedPreferences prefs = DYEnvConfig.application.getSharedPreferences("AppConfig",
            Context.MODE_PRIVATE);

    public boolean enabled;

    public String helpQq;

    private static final class MH5ConfigHolder {
        private static final MH5Config INSTANCE = new MH5Config();
    }

    private MH5Config() {

    }

    public static MH5Config getInstance() {
        return MH5ConfigHolder.INSTANCE;
    }

    public void setHelpQq(String helpQq) {
        prefs.edit().putString("help_qq", helpQq).apply();
    }

    /**
     * Reads the preferences, not the helpQq field, and returns the fixed default until setHelpQq
     * has stored a value.
     */
    public String getHelpQq() {
        return prefs.getString("help_qq", "123456789");
    }
}
