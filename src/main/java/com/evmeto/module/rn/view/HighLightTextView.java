/*
 * TextView that colours every case-insensitive occurrence of a literal highlight string in its
 * text. The plain text is kept in a field, and each setText, or each change of highlight text or
 * colour, rebuilds the spans from it, so the highlight follows the latest text.
 */
package com.evmeto.module.rn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evmeto.module.debug.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighLightTextView extends AppCompatTextView {
    private String highLightText;
    private int highLightTextColor;
    private String text;

    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        // The superclass constructor already applied the XML text before the highlight attributes
        // were read, so the text is set again to apply them.
        setText(text);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HighLightTextView);
        highLightText = ta.getString(R.styleable.HighLightTextView_highLightText);
        // The highlight colour defaults to the view's normal text colour, so without the attribute
        // the matches look plain.
        highLightTextColor = ta.getColor(R.styleable.HighLightTextView_highLightTextColor, getTextColors().getDefaultColor());
        ta.recycle();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null becomes an empty string, so the stored text is never null when re-set later.
        this.text = text == null ? "" : text.toString();
        super.setText(buildHighlightedText(), type);
    }

    private SpannableStringBuilder buildHighlightedText() {
        SpannableStringBuilder highlightedText;
        if (TextUtils.isEmpty(text)) {
            highlightedText = new SpannableStringBuilder("");
        } else if (TextUtils.isEmpty(highLightText)) {
            highlightedText = new SpannableStringBuilder(text);
        } else {
            highlightedText = new SpannableStringBuilder(text);
            String pattern = highLightText;
            // Pattern.quote makes the highlight literal, so characters such as '.' or '*' match
            // themselves. Example: text "Error: error" with highlight "error" gets spans [0,5) and
            // [7,12).
            Matcher matcher = Pattern.compile(Pattern.quote(pattern), Pattern.CASE_INSENSITIVE).matcher(text);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                highlightedText.setSpan(new ForegroundColorSpan(highLightTextColor),
                        start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return highlightedText;
    }

    public void setHighLightText(String highLightText) {
        this.highLightText = highLightText;
        setText(text);
    }

    public String getHightLightText() {
        return highLightText;
    }

    public void setHighLightTextColor(int color) {
        highLightTextColor = color;
        setText(text);
    }
}
