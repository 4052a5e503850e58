/*
 * Logs startup steps with the milliseconds elapsed since startTime, which must be set first. Every
 * step goes to StepLog, and also to logcat when packageName equals one fixed package name.
 */
package com.evmeto.module.base.utils;

import android.util.Log;

import com.evmeto.lib.dylog.log.StepLog;

public class LauncherLog {

    public static String packageName;
    public static long startTime;

    public static final String LOG_TAG = "launcher";
    public static final String LAUNCHER_TIME_TAG = "launcherTime";

    public static void logStep(String msg) {
        if (isDebugPackage()) {
            Log.e(LAUNCHER_TIME_TAG, (System.currentTimeMillis() - startTime) + ": " + msg);
        }
        StepLog.log(LOG_TAG, (System.currentTimeMillis() - startTime) + ": " + msg);
    }

    /**
     * Uses a caller-supplied timestamp instead of the clock; e.g. startTime 1000 and time 1250 log
     * "250: msg".
     */
    public static void logStepAt(String msg, long time) {
        if (isDebugPackage()) {
            Log.e(LAUNCHER_TIME_TAG, (time - startTime) + ": " + msg);
        }
        StepLog.log(LOG_TAG, (time - startTime) + ": " + msg);
    }

    private static boolean isDebugPackage() {
        return "air.tv.douyu.android".equals(packageName);
    }
}
