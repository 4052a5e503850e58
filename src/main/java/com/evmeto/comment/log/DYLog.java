package com.evmeto.comment.log;

import com.orhanobut.logger.MasterLog;

/**
 * The comment module's log, written to the app's log.
 */
public class DYLog {

    public static void d(String tag, String msg) {
        MasterLog.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        MasterLog.g(tag, msg);
    }
}
