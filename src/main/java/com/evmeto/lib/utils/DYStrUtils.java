package com.evmeto.lib.utils;

import android.text.Html;
import android.text.TextUtils;

/**
 * String checks.
 */
public class DYStrUtils {

    private DYStrUtils() {
    }

    /**
     * True for null, for only whitespace and for the text "null" (what a missing JS value
     * arrives as).
     */
    public static boolean isBlankOrNullMatch(String str) {
        return str == null || TextUtils.isEmpty(str.trim()) || "null".equalsIgnoreCase(str.trim());
    }

    /** True for null, for "" and for the text "null". */
    public static boolean isEmptyOrNull(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /**
     * Plain text of an HTML fragment (entities decoded, tags dropped); null or empty stays as is.
     */
    public static String fromHtmlToText(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        return Html.fromHtml(html).toString();
    }
}
