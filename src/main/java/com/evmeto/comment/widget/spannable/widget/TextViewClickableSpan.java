/*
 * A ClickableSpan that draws its text in the given color with no underline. Its onClick and onTap
 * are empty, so any click behavior comes from subclasses.
 */
package com.evmeto.comment.widget.spannable.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextViewClickableSpan extends ClickableSpan{

    private int linkColor = Color.parseColor("#2b92ff");

    public TextViewClickableSpan(int linkColor) {
        this.linkColor = linkColor;
    }

    @Override
    public void onClick(View widget) {

    }

    public void onTap(View widget) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}
