package com.evmeto.lib.dylog.log;

import com.evmeto.lib.dylog.DYLog;

/**
 * Crash descriptions, appended to the DYLog file.
 */
public class CrashLog {

    public static void log(String msg) {
        DYLog.append("crash", msg);
    }
}
