package com.evmeto.lib.dylog.log;

import android.util.Log;

import com.evmeto.lib.dylog.DYLog;

/**
 * Step trail of the app (launch steps, player and lifecycle events, crash reports), printed to
 * android.util.Log and appended to the DYLog file as "tag: msg".
 */
public class StepLog {

    /**
     * Outcome of a step, printed in front of the message by {@link #logWithState}.
     */
    public enum STATE {
        SUCCESS,
        FAILED
    }

    public static void log(String tag, String msg) {
        // Log rejects a null message (for example a null getMessage()), so it prints as "null".
        Log.d(tag, String.valueOf(msg));
        DYLog.append("step", tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        DYLog.append("step", tag + ": " + msg);
    }

    /**
     * Prints "[STATE] msg"; FAILED steps print at warning level.
     */
    public static void logWithState(String tag, STATE state, String msg) {
        String line = "[" + state + "] " + msg;
        if (state == STATE.FAILED) {
            Log.w(tag, line);
        } else {
            Log.i(tag, line);
        }
        DYLog.append("step", tag + ": " + line);
    }
}
