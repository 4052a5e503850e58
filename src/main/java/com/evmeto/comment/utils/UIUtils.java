/*
 * Debounces clicks by remembering, across all callers, the time of the last accepted click.
 */
package com.evmeto.comment.utils;

public class UIUtils {

    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        long elaspedTime = currentClickTime - lastClickTime;
        // A click within 1000 ms of the last accepted one is reported as fast and does not move
        // the timestamp. Clicks at 0, 600 and 1200 ms give false, true, false, since the 1200 ms
        // click is measured from 0. A zero or negative gap counts as accepted.
        if (0 < elaspedTime && elaspedTime < 1000) {
            flag = true;
        } else {
            lastClickTime = currentClickTime;
            flag = false;
        }
        return flag;
    }
}
