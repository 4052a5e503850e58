package com.evmeto.lib.utils;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Resources of the app, read through the application context.
 */
public class DYResUtils {

    private DYResUtils() {
    }

    /** The string resource resId in the app's current language. */
    public static String getString(int resId) {
        return DYEnvConfig.appContext.getResources().getString(resId);
    }
}
