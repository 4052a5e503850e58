package com.evmeto.lib.utils;

import java.util.Collection;

/**
 * List checks.
 */
public class DYListUtils {

    private DYListUtils() {
    }

    /**
     * True for a null or empty list.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return !isNotEmpty(collection);
    }

    /**
     * True when the collection holds at least one element.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
