package com.evmeto.lib.DYFlycoTabLayout.utils;

import android.text.TextUtils;
import android.view.View;

import com.evmeto.lib.DYFlycoTabLayout.widget.MsgView;

/**
 * Shows a tab's unread tip only while it has something to say.
 */
public class UnreadMsgUtils {

    private UnreadMsgUtils() {
    }

    /** Shows the tip of the tab at position when it holds text, hides it otherwise. */
    public static void updateMsgView(MsgView msgView, int position) {
        if (msgView == null) {
            return;
        }
        msgView.setVisibility(TextUtils.isEmpty(msgView.getText()) ? View.GONE : View.VISIBLE);
    }
}
