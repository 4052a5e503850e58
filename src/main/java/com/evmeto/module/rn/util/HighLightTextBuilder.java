/*
 * Builds one styled text buffer through chained appends. It can color a whole appended piece, or
 * every case-insensitive occurrence of a search string inside it. getText hands back the buffer
 * itself, so later appends show up in what a caller already holds.
 */
package com.evmeto.module.rn.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighLightTextBuilder {

    private SpannableStringBuilder text = new SpannableStringBuilder();

    public HighLightTextBuilder() {
    }

    public HighLightTextBuilder appendText(CharSequence appendText) {
        if (!TextUtils.isEmpty(appendText)) {
            text.append(appendText);
        }
        return this;
    }

    public HighLightTextBuilder appendColoredText(CharSequence appendText, int color) {
        if (!TextUtils.isEmpty(appendText)) {
            int start = text.length();
            text.append(appendText);
            int end = text.length();

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // INCLUSIVE_EXCLUSIVE keeps text appended later, at the span's end, out of the color.
            text.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public HighLightTextBuilder appendHighlightedText(CharSequence appendText, final String highlightedText, int textColor) {
        if (!TextUtils.isEmpty(appendText)) {
            int start = text.length();
            text.append(appendText);

            if (!TextUtils.isEmpty(highlightedText)) {
                // Pattern.quote makes the search text literal, and matching runs over appendText
                // alone, so the offsets are shifted by start. With "ab" already in the buffer,
                // appending "Hello" and searching for "L" colors 4–5 and 5–6.
                Matcher matcher = Pattern.compile(Pattern.quote(highlightedText), Pattern.CASE_INSENSITIVE).matcher(appendText);
                while (matcher.find()) {

                    int matchStart = matcher.start();
                    int matchEnd = matcher.end();

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
                    text.setSpan(colorSpan, start + matchStart, start + matchEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return this;
    }

    public SpannableStringBuilder getText() {
        return text;
    }
}
