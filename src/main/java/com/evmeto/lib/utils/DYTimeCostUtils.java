package com.evmeto.lib.utils;

import com.orhanobut.logger.MasterLog;

/**
 * Marks steps on a time line and logs how long each took since the previous mark.
 */
public class DYTimeCostUtils {

    private static final String TAG = "DYTimeCost";
    private static long lastMark;

    private DYTimeCostUtils() {
    }

    public static synchronized void mark(String step) {
        long now = System.currentTimeMillis();
        if (lastMark > 0) {
            MasterLog.d(TAG, step + " +" + (now - lastMark) + "ms");
        } else {
            MasterLog.d(TAG, step);
        }
        lastMark = now;
    }
}
