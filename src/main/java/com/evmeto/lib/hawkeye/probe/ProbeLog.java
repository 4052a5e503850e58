package com.evmeto.lib.hawkeye.probe;

import android.util.Log;

/**
 * Log of the network probes.
 */
public class ProbeLog {
    private static final String TAG = "HawkeyeProbe";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
