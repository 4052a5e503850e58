package com.evmeto.comment.widget.spannable.utils;

import com.evmeto.ybutil.YbNetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Util {

    /**
     * Tag fields are URL-encoded (so "," and "]" can sit inside them); text that does not decode is
     * kept as it is.
     */
    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public static String getCacheKey(String text) {
        return text.length() + ":" + text.hashCode() + ":" + text;
    }

    public static boolean isWifi() {
        return YbNetUtil.isWifi();
    }
}
