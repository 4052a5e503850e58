/*
 * Maps a touch to a character offset through the TextView's layout and looks for ClickableSpans
 * there; when one is hit, the event is consumed, and the span's onClick runs on ACTION_UP.
 */
package com.evmeto.comment.widget.spannable.widget;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Sends a tap on a ClickableSpan of a TextView to that span; taps elsewhere are left to the view.
 */
public class ClickableTextViewMentionLinkOnTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof TextView)) {
            return false;
        }
        TextView textView = (TextView) v;
        ClickableSpan span = spanAt(textView, event);
        if (span == null) {
            return false;
        }
        // Only the release clicks; if the finger lifts off the span, no span is found and the
        // event is passed on.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            span.onClick(textView);
        }
        return true;
    }

    private ClickableSpan spanAt(TextView textView, MotionEvent event) {
        Layout layout = textView.getLayout();
        if (layout == null || !(textView.getText() instanceof Spanned)) {
            return null;
        }
        // Touch coordinates are shifted into layout space, minus padding and plus scroll, e.g. a
        // tap at x 40 with left padding 10 and no scroll lands at layout x 30.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        // Where spans overlap, the first one returned is used.
        ClickableSpan[] spans = ((Spanned) textView.getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
