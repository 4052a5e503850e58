/*
 * Reads display metrics from the system Resources, so no Context is needed; dp2px rounds to the
 * nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
 */
package com.evmeto.ybutil;

import android.content.res.Resources;

/**
 * Screen size and density of the device.
 */
public class YbScreenUtil {

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(float dp) {
        return (int) (dp * getDensity() + 0.5f);
    }
}
