package com.evmeto.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them: a time in seconds (or milliseconds) since the epoch, as text.
 */
public class DYDateUtils {

    private DYDateUtils() {
    }

    /**
     * The time formatted with pattern in the device's time zone, e.g. "1700000200" with
     * "MM-dd HH:mm:ss"; a value that is not a number gives "".
     */
    public static String formatDate(String time, String pattern) {
        long value;
        try {
            value = Long.parseLong(time == null ? "" : time.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        // Values below 10^12 are seconds, larger ones milliseconds.
        long millis = value < 1000000000000L ? value * 1000L : value;
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
