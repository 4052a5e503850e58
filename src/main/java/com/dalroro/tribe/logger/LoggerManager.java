/*
 * Wraps another Logger and forwards both log overloads to it only while enabled, which starts as
 * true. The wrapped logger can be swapped at any time through setLogger.
 */
package com.dalroro.tribe.logger;

import java.util.logging.Level;

public class LoggerManager implements Logger {
    private boolean enabled = true;
    private Logger logger;

    public LoggerManager(Logger logger) {
        this.logger = logger;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void log(Level level, String msg) {
        if (enabled) {
            // A null logger passed to the constructor or setLogger fails here with a
            // NullPointerException, but only while enabled.
            logger.log(level, msg);
        }
    }

    @Override
    public void log(Level level, String msg, Throwable tr) {
        if (enabled) {
            logger.log(level, msg, tr);
        }
    }
}
