package com.evmeto.lib.utils;

import java.util.Collection;

/**
 * List checks.
 */
public class DYListUtils {

    private DYListUtils() {
    }

    /**
     * True when the collection holds at least one element.
     */
    /**
     * True for a null or empty list.
     */
    public static boolean b(Collection<?> collection) {
        return !isNotEmpty(collection);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
