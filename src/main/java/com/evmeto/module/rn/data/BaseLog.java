package com.evmeto.module.rn.data;

import android.text.SpannableStringBuilder;

import com.evmeto.module.rn.util.Util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One entry of the RN debug log. logId rises with every log made, so each list stays in
 * ascending logId order. buildText fills the texts the log rows show.
 */
public abstract class BaseLog {
    private static final AtomicInteger ids = new AtomicInteger();

    public final int logId = ids.incrementAndGet();
    public final long time = System.currentTimeMillis();
    public final int logType;
    public String title;
    public String text;
    public SpannableStringBuilder summaryText;
    public SpannableStringBuilder detailText;
    public SpannableStringBuilder headerSpan;
    public CharSequence styledText;
    public boolean highlighted;

    protected BaseLog(int logType) {
        this.logType = logType;
    }

    public abstract void buildText();

    public boolean matchesFilter(String filter) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        String all = (text != null ? text : "") + (summaryText != null ? summaryText : "") + (detailText != null ? detailText : "");
        return all.toLowerCase().contains(filter.toLowerCase());
    }

    protected String timeText() {
        return Util.formatTime(time);
    }
}
