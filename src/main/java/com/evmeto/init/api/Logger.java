package com.evmeto.init.api;

import android.util.Log;

import com.evmeto.init.common.InitLogger;

/**
 * Sends the init framework's messages to logcat under one tag.
 */
public class Logger implements InitLogger.ILogger {

    private static final String TAG = "InitLogger";

    @Override
    public void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    @Override
    public void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
