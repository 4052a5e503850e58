package com.evmeto.lib.hawkeye.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

/**
 * Memory use of this process.
 */
public class DYRamUtils {

    /** This process's total PSS in KB. */
    public static long getRunningAppProcessInfo(Context context) {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        return info.getTotalPss();
    }

    /** This process's PSS as a share (0 to 1) of the device's total memory; 0 when unknown. */
    public static float getCurProcessRamRate(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        return memory.totalMem <= 0 ? 0 : getRunningAppProcessInfo(context) * 1024f / memory.totalMem;
    }
}
