/*
 * ClickableSpan with a fixed colour and no underline; onClick does nothing, so subclasses such as
 * RichParser's link spans override it.
 */
package com.evmeto.comment.widget.spannable.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable run drawn in its colour without underline.
 */
public class RichClickSpan extends ClickableSpan {
    private final int color;

    public RichClickSpan(int color) {
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
