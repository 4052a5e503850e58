/*
 * Rewrites, in place, each Double value of a map as a String with at most eight fraction digits:
 * 0.30000000000000004 becomes "0.3" and 3.0 becomes "3". Other values stay, and a null map comes
 * back as null.
 */
package com.evmeto.module.rn.utils;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;

public class NumberUtil {

    public static <K, V> Map<K, V> formatDoubleValues(Map<K, V> originMap) {
        if (originMap != null) {
            DecimalFormat decimalFormat = new DecimalFormat("#.########");
            Iterator<Map.Entry<K, V>> iterator = originMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<K, V> item = iterator.next();
                V value = item.getValue();
                if (value instanceof Double) {
                    // The unchecked cast stores a String where V is expected, so reading the entry
                    // back as Double throws ClassCastException.
                    item.setValue((V) decimalFormat.format(value));
                }
            }
        }

        return originMap;
    }
}
