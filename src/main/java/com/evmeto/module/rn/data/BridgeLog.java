/*
 * Log entry of type 2 for one bridge call. The summary shows the time and module.function; the
 * detail shows the argument list through String.valueOf, so a null list prints "null".
 */
package com.evmeto.module.rn.data;

import android.text.SpannableStringBuilder;

import java.util.List;

public class BridgeLog extends BaseLog {
    public String moduleName;
    public String functionName;
    public List<Object> args;

    public BridgeLog() {
        super(2);
    }

    @Override
    public void buildText() {
        title = moduleName;
        summaryText = new SpannableStringBuilder(timeText() + " " + moduleName + "." + functionName);
        detailText = new SpannableStringBuilder(String.valueOf(args));
    }
}
