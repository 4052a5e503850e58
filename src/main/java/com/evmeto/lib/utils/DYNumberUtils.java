package com.evmeto.lib.utils;

/**
 * Lenient number parsing for values that arrive as strings.
 */
public class DYNumberUtils {

    private DYNumberUtils() {
    }

    /**
     * The int value of the text, 0 when it is not a number.
     */
    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    /**
     * The int value of the text, 0 when it is not a number.
     */
    public static int toInt(String value) {
        return parseInt(value);
    }

    /**
     * The decimal long in value, ignoring surrounding spaces, or 0 when value is null or not a
     * long.
     */
    public static long parseLong(String value) {
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * The decimal number in value, ignoring surrounding spaces, or 0 when value is null or not a
     * number.
     */
    public static double parseDouble(String value) {
        if (value == null) {
            return 0d;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * The decimal int in value, ignoring surrounding spaces, or defaultValue when value is null or
     * not an int.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** True when value is a whole decimal number (digits, an optional leading minus). */
    public static boolean isNumber(String value) {
        return value != null && value.matches("-?\\d+");
    }
}
