package com.evmeto.lib.utils;

import android.content.Context;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Environment of the utils library.
 */
public class DYLibUtilsConfig {

    private DYLibUtilsConfig() {
    }

    /**
     * The application set in DYEnvConfig, or null before it is set.
     */
    public static Context getContext() {
        return DYEnvConfig.application;
    }
}
