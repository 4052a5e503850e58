/*
 * Builds clickable display text in two passes: ContentParserImpl first renders the markup, then
 * each Patterns.WEB_URL match in the result gets a RichClickSpan in the default highlight colour.
 * Each span keeps its matched text and checks the listener and the enable flag only when clicked,
 * so changing either after parsing still affects text already shown.
 */
package com.evmeto.comment.widget.spannable.parser;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;

import com.evmeto.comment.R;
import com.evmeto.comment.widget.spannable.widget.OnRichSpanClickListener;
import com.evmeto.comment.widget.spannable.widget.RichClickSpan;

import java.util.regex.Matcher;

/**
 * Turns comment markup into display text: tags become their text (ContentParserImpl), and web
 * addresses in it become clickable links handed to the OnRichSpanClickListener.
 */
public class RichParser {
    private final Context context;
    private final ContentParserImpl contentParser;
    private OnRichSpanClickListener listener;
    private boolean spanClickEnable = true;

    public RichParser(Context context) {
        this.context = context;
        this.contentParser = new ContentParserImpl(context);
    }

    public SpannableStringBuilder parse(CharSequence rawContent) {
        // Null input is treated as an empty string.
        SpannableStringBuilder builder = contentParser.toDisplayText(rawContent == null ? "" : rawContent.toString());
        // Matching runs over the rendered text, so links are found in what tags became, and span
        // offsets refer to that text.
        Matcher matcher = Patterns.WEB_URL.matcher(builder);
        while (matcher.find()) {
            final String url = matcher.group();
            builder.setSpan(new RichClickSpan(ContextCompat.getColor(context, R.color.yb_span_highlight_default)) {
                @Override
                public void onClick(View widget) {
                    super.onClick(widget);
                    if (spanClickEnable && listener != null) {
                        listener.onLinkClick(url);
                    }
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public void setOnRichSpanClickListener(OnRichSpanClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stops link callbacks without removing the spans; taps still reach the span but go no
     * further.
     */
    public void setSpanClickEnable(boolean clickable) {
        this.spanClickEnable = clickable;
    }
}
