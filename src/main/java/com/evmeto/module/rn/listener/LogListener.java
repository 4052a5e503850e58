/*
 * Callbacks for a log session: start, each added BaseLog, stop.
 */
package com.evmeto.module.rn.listener;

import com.evmeto.module.rn.data.BaseLog;

public interface LogListener {
    void onLogStarted();
    void onLogAdded(BaseLog log);
    void onLogStopped();
}
