/*
 * Maps java.util.logging levels onto Android Log calls under the fixed tag [LiveEventBus]. Both
 * overloads use the same mapping, and the second also hands the throwable to Log.
 */
package com.dalroro.tribe.logger;

import android.util.Log;

import java.util.logging.Level;

public class DefaultLogger implements Logger {
    private static final String TAG = "[LiveEventBus]";

    @Override
    public void log(Level level, String msg) {
        // Levels are compared by identity, so only the standard constants match: SEVERE goes to
        // error, WARNING to warn, INFO to info and CONFIG to debug.
        if (level == Level.SEVERE) {
            Log.e(TAG, msg);
        } else if (level == Level.WARNING) {
            Log.w(TAG, msg);
        } else if (level == Level.INFO) {
            Log.i(TAG, msg);
        } else if (level == Level.CONFIG) {
            Log.d(TAG, msg);
        } else if (level == Level.OFF) {
            // OFF writes nothing.
            return;
        } else {
            // FINE, FINER, FINEST, ALL and any custom Level reach this branch and log as verbose.
            Log.v(TAG, msg);
        }
    }

    @Override
    public void log(Level level, String msg, Throwable tr) {
        if (level == Level.SEVERE) {
            Log.e(TAG, msg, tr);
        } else if (level == Level.WARNING) {
            Log.w(TAG, msg, tr);
        } else if (level == Level.INFO) {
            Log.i(TAG, msg, tr);
        } else if (level == Level.CONFIG) {
            Log.d(TAG, msg, tr);
        } else if (level == Level.OFF) {
            return;
        } else {
            Log.v(TAG, msg, tr);
        }
    }
}
