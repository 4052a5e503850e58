package com.evmeto.lib.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Screen and window facts of the app's display.
 */
public class DYWindowUtils {

    private DYWindowUtils() {
    }

    private static DisplayMetrics metrics() {
        return DYEnvConfig.application.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The status bar height the system declares, 0 when it declares none.
     */
    public static int getStatusBarHeight() {
        Resources res = DYEnvConfig.application.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the display is in landscape, the mode half-screen pages open full screen in.
     */
    public static boolean getWindowMode() {
        return DYEnvConfig.application.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
