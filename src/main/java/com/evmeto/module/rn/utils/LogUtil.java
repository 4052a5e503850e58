/*
 * Sends a tag and message to DYLog when the flag is true and to MasterLog otherwise. The debug and
 * verbose helpers route identically, and the warn helper differs only in the MasterLog method it
 * calls.
 */
package com.evmeto.module.rn.utils;

import android.util.Log;

import com.evmeto.lib.dylog.DYLog;
import com.orhanobut.logger.MasterLog;

public class LogUtil {

    public static void logDebug(boolean enableBugly, String tag, String msg) {
        if (enableBugly) {
            DYLog.d(tag, msg);
        } else {
            MasterLog.g(tag, msg);
        }
    }

    public static void logVerbose(boolean enableBugly, String tag, String msg) {
        if (enableBugly) {
            DYLog.d(tag, msg);
        } else {
            MasterLog.g(tag, msg);
        }
    }

    public static void logWarn(boolean enableBugly, String tag, String msg) {
        if (enableBugly) {
            DYLog.d(tag, msg);
        } else {
            MasterLog.f(tag, msg);
        }
    }

    public static void logException(boolean enableBugly, String tag, String msg, Throwable tr) {
        if (enableBugly) {
            // DYLog gets the stack trace flattened into the message text, appended with no
            // separator, while MasterLog receives the Throwable itself.
            DYLog.error(tag, msg + Log.getStackTraceString(tr));
        } else {
            MasterLog.d(tag, msg, tr);
        }
    }

}
