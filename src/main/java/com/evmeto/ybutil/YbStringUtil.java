/*
 * Treats null and zero-length text as empty, while whitespace counts as text.
 */
package com.evmeto.ybutil;

/**
 * String checks.
 */
public class YbStringUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
