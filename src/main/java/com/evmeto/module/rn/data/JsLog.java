/*
 * Log entry of type 1. buildText fills only text, as the time followed by "[level] message".
 */
package com.evmeto.module.rn.data;

public class JsLog extends BaseLog {
    public final String level;
    public final String message;

    public JsLog(String level, String message) {
        super(1);
        this.level = level;
        this.message = message;
    }

    @Override
    public void buildText() {
        title = level;
        text = timeText() + " [" + level + "] " + message;
    }
}
