/*
 * Reports a click as fast when it comes within 1000 ms of the last accepted one; only accepted
 * clicks reset lastClickTime.
 */
package com.evmeto.tribe.lib.util;

public class UIUtils {

    private static long lastClickTime = 0;

    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;

        return false;
    }
}
