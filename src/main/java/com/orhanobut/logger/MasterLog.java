package com.orhanobut.logger;

import android.util.Log;

/**
 * The app's own static logger, printing to android.util.Log while logging is on.
 * <p>
 * Levels by method: c verbose, d debug, g info, e, f and a(Throwable) error. Calls with one argument use the tag
 * {@link #DEFAULT_TAG}; with more, the first argument is the tag and the rest are joined by
 * spaces, a Throwable printing as its stack trace.
 */
public class MasterLog {

    private static final String DEFAULT_TAG = "MasterLog";

    /**
     * Off until {@link #setEnabled(boolean)} turns it on.
     */
    private static volatile boolean enabled;

    private static volatile boolean lowLevels = true;

    /**
     * Turns logging on or off.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Turns the verbose and debug levels (c, d) on or off while logging is on; on until turned off.
     */
    public static void b(boolean enable) {
        lowLevels = enable;
    }

    /**
     * Whether logging is on.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Prints the throwable's stack trace at error level.
     */
    public static void a(Throwable throwable) {
        print(Log.ERROR, DEFAULT_TAG, Log.getStackTraceString(throwable));
    }

    /**
     * Prints the throwable's stack trace at error level under the tag.
     */
    public static void a(String tag, Throwable throwable) {
        print(Log.ERROR, tag, Log.getStackTraceString(throwable));
    }

    public static void c(String msg) {
        print(Log.VERBOSE, DEFAULT_TAG, msg);
    }

    public static void c(String tag, Object... msgs) {
        print(Log.VERBOSE, tag, join(msgs));
    }

    public static void d(String tag, Object... msgs) {
        print(Log.DEBUG, tag, join(msgs));
    }

    public static void e(String tag, Object... msgs) {
        print(Log.ERROR, tag, join(msgs));
    }

    public static void f(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void f(String tag, Object... msgs) {
        print(Log.ERROR, tag, join(msgs));
    }

    public static void g(String tag, Object... msgs) {
        print(Log.INFO, tag, join(msgs));
    }

    private static void print(int priority, String tag, String msg) {
        if (enabled && (lowLevels || priority > Log.DEBUG)) {
            // Log.println rejects a null message, so null prints as "null".
            Log.println(priority, tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
        }
    }

    private static String join(Object... msgs) {
        if (msgs == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < msgs.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            Object msg = msgs[i];
            builder.append(msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
        }
        return builder.toString();
    }
}
