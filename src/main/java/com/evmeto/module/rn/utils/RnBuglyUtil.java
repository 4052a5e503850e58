/*
 * Forwards named messages and exceptions to StepLog, and sends exceptions to LogUtil's DYLog path
 * as well. shouldReport gates both: outside debug builds, only the first five reports per process
 * go through. Any error while reporting is logged and swallowed.
 */
package com.evmeto.module.rn.utils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.StepLog;
import com.orhanobut.logger.MasterLog;

public class RnBuglyUtil {

    private static final String TAG = "ReactNativeJS";
    private static final int MAX_REPORT_COUNT = 5;
    private static int reportCount = 0;

    public static void reportMessage(String name, String msg) {
        try {

            if (shouldReport()) {
                StepLog.log("customReport", "message---》" + name + " " + msg);
            }

        } catch (Exception e) {
            MasterLog.a(TAG, e);
        }
    }

    public static void reportException(String name, Throwable tr) {

        try {

            if (shouldReport()) {
                LogUtil.logException(true, TAG, name, tr);
                StepLog.log("customReport", "message---》" + name);
            }

        } catch (Exception e) {
            MasterLog.a(TAG, e);
        }
    }

    private static boolean shouldReport() {
        boolean isDebug = DYEnvConfig.isDebug;

        if (!isDebug) {
            // Each allowed call outside debug uses up one slot, and the counter never resets, so
            // the sixth call returns false. In debug the count is not touched.
            if (reportCount < MAX_REPORT_COUNT) {
                reportCount++;
            } else {
                return false;
            }
        }

        return true;
    }

}
