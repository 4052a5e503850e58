package com.evmeto.lib.base;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide environment: the application, the debug flag and the channel name.
 * <p>
 * Callers read the application under several names (application, appContext, context, ct) and
 * the debug flag under several names (isDebug, DEBUG, debug). Each group is one value: the
 * writer sets {@link #application} and {@link #isDebug} and then calls {@link #syncAliases()},
 * which copies them to the other names.
 */
public class DYEnvConfig {

    public static Application application;
    public static Application appContext;
    public static Context context;
    public static Context ct;

    public static boolean isDebug;
    public static boolean DEBUG;
    public static boolean debug;

    public static String channelName;

    /**
     * Copies {@link #application} and {@link #isDebug} to their alias fields.
     */
    public static void syncAliases() {
        appContext = application;
        context = application;
        ct = application;
        DEBUG = isDebug;
        debug = isDebug;
    }
}
