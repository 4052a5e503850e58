/*
 * Process-wide holder of one page name, written through setCurrentActivity.
 */
package com.evmeto.lib.hawkeye.path;

/**
 * The class name of the page last resumed.
 */
public class CurrentActivityManager {
    private static final CurrentActivityManager instance = new CurrentActivityManager();
    /**
     * Volatile so a name written on one thread is visible to readers on other threads.
     */
    private volatile String currentActivity;

    public static CurrentActivityManager getInstance() {
        return instance;
    }

    public void setCurrentActivity(String currentActivity) {
        this.currentActivity = currentActivity;
    }
}
