package com.evmeto.lib.hawkeye.utils;

import android.os.Process;
import android.os.SystemClock;

/**
 * CPU use of this process.
 */
public class DYCpuUtils {
    private static long lastCpuMillis = -1;
    private static long lastWallMillis;

    /**
     * The share of one CPU (0 to 1 per core) this process used since the previous call; 0 on the
     * first call, which only takes the starting point.
     */
    public static synchronized float getCurProcessCpuRate() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        float rate = 0;
        if (lastCpuMillis >= 0 && wall > lastWallMillis) {
            rate = (float) (cpu - lastCpuMillis) / (wall - lastWallMillis);
        }
        lastCpuMillis = cpu;
        lastWallMillis = wall;
        return rate;
    }
}
