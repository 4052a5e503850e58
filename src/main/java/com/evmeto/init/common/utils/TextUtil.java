package com.evmeto.init.common.utils;

/**
 * Text checks for the init framework, free of android.text so they work in plain Java too.
 */
public class TextUtil {

    private TextUtil() {
    }

    /**
     * True for null or zero length.
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * Same characters in the same order; two nulls are equal, one null is not.
     */
    public static boolean contentEquals(CharSequence left, CharSequence right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        return left.toString().contentEquals(right);
    }
}
