package com.evmeto.ybutil;

import android.app.Application;

/**
 * Holds the application the yb helpers (net, screen) read from; set once by init.
 */
public class YbUtils {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
