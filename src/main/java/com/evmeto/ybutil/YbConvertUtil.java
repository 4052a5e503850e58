package com.evmeto.ybutil;

import java.util.Locale;

/**
 * Counts as shown on screen: below 10000 as they are, then in units of 万 with one decimal,
 * e.g. 12345 gives "1.2万".
 */
public class YbConvertUtil {

    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        String text = String.format(Locale.CHINA, "%.1f", count / 10000.0);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + "万";
    }
}
