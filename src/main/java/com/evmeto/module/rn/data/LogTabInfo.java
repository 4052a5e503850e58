/*
 * Immutable pair of a tab type number and its label.
 */
package com.evmeto.module.rn.data;

public class LogTabInfo {
    public final int tabType;
    public final String label;

    public LogTabInfo(int tabType, String label) {
        this.tabType = tabType;
        this.label = label;
    }
}
