package com.evmeto.lib.DYFlycoTabLayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The unread tip of a tab: a small text badge.
 */
public class MsgView extends TextView {

    public MsgView(Context context) {
        super(context);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
