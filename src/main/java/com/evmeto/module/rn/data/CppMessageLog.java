/*
 * Log entry of type 4 for a named message. The detail puts jsonBody and sttCode on two lines, and
 * null fields print as "null".
 */
package com.evmeto.module.rn.data;

import android.text.SpannableStringBuilder;

public class CppMessageLog extends BaseLog {
    public String eventName;
    public String jsonBody;
    public String sttCode;

    public CppMessageLog() {
        super(4);
    }

    @Override
    public void buildText() {
        title = eventName;
        summaryText = new SpannableStringBuilder(timeText() + " " + eventName);
        detailText = new SpannableStringBuilder(jsonBody + "\n" + sttCode);
    }
}
