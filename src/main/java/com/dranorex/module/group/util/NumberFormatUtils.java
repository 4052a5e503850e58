/*
 * Shortens counts for display: "123456" becomes 123456 / 10000 = 12.3456, which is formatted as
 * "12.3w"; values under 10000 stay unchanged.
 */
package com.dranorex.module.group.util;

import java.text.DecimalFormat;

public class NumberFormatUtils {
    /**
     * 大于等于一万的数字格式化成10.0w的形式，无法解析时原样返回
     */
    public static String formatCount(String count) {
        try {
            float f = Float.valueOf(count);
            if (f >= 10000) {
                DecimalFormat df = new DecimalFormat("0.0");
                count = df.format(f / 10000) + "w";
            }
        } catch (NumberFormatException e) {
        }
        return count;
    }
}
