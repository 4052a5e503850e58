package com.evmeto.comment.widget.spannable.widget;

/**
 * Clicks on the links of parsed rich text.
 */
public interface OnRichSpanClickListener {
    void onLinkClick(String url);
}
