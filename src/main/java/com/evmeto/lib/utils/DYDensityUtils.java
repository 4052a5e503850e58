package com.evmeto.lib.utils;

import android.content.res.Resources;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Unit conversion by the display density.
 */
public class DYDensityUtils {

    private DYDensityUtils() {
    }

    /**
     * dp to pixels, rounded to the nearest pixel, e.g. 45 dp at density 3.0 gives 135. The
     * density is that of DYEnvConfig's application, or of the system when it is not set.
     */
    public static int dip2px(float dpValue) {
        Resources resources = DYEnvConfig.application != null
                ? DYEnvConfig.application.getResources()
                : Resources.getSystem();
        float density = resources.getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /** The same as {@link #dip2px(float)}. */
    public static int dp2px(float dpValue) {
        return dip2px(dpValue);
    }
}
