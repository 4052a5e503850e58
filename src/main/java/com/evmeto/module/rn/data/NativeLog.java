/*
 * Log entry of type 5. title is the tag, and text is the time, then Util.priorityToString(level),
 * then "/tag: message".
 */
package com.evmeto.module.rn.data;

import com.evmeto.module.rn.util.Util;

public class NativeLog extends BaseLog {
    public final int level;
    public final String tag;
    public final String message;

    public NativeLog(int level, String tag, String message) {
        super(5);
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void buildText() {
        title = tag;
        text = timeText() + " " + Util.priorityToString(level) + "/" + tag + ": " + message;
    }
}
