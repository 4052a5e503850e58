/*
 * Holds one tab's fragment class and title, both fixed when constructed.
 */
package com.evmeto.module.rn.data;

public class BundleTabInfo {
    public final Class fragmentClass;
    public final String title;

    public BundleTabInfo(Class fragmentClass, String title) {
        this.fragmentClass = fragmentClass;
        this.title = title;
    }
}
