package com.evmeto.lib.utils.workmanager;

/**
 * Receives DYWorkManager's log lines; set with DYWorkManager.setLogger.
 */
public interface Logger {
    void log(String tag, String msg);
}
