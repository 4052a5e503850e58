package com.evmeto.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styling: a see-through status bar that the content draws under, its icon colour and
 * its height.
 */
public class DYStatusBarUtil {

    private DYStatusBarUtil() {
    }

    /**
     * Makes the status bar see-through so the layout extends beneath it; the content is expected
     * to pad itself by getStatusBarHeight. From API 21 the bar is fully transparent, on API 19-20
     * it is the system's translucent bar, and below API 19 nothing changes.
     */
    public static void applyStatusBarStyle(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Colours the status bar (from API 21; below that nothing changes).
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * With dark true the status bar icons and text turn dark, for a light background; false
     * turns them light again. Only from API 23; below that nothing changes.
     */
    public static void setDarkStatusBar(Window window, boolean dark) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * The status bar height in pixels from the system dimension status_bar_height, or 0 when it
     * cannot be found.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Status bar mode for a light screen: with lightMode true the icons turn dark, false turns
     * them light again (from API 23).
     */
    public static void setStatusBarMode(Window window, boolean lightMode) {
        setDarkStatusBar(window, lightMode);
    }

    /**
     * With immersive true the layout extends beneath a transparent status bar (from API 21) and
     * the icons turn dark; false gives the bar back its own space.
     */
    public static void setImmersive(Window window, boolean immersive) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (immersive) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        decorView.setSystemUiVisibility(flags);
        setDarkStatusBar(window, immersive);
    }

    /**
     * With translucent true the system draws a translucent status bar that the layout extends
     * beneath (from API 19); false gives the bar back its own space.
     */
    public static void setTranslucentStatus(Window window, boolean translucent) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Same as {@link #setDarkStatusBar}: dark true turns the status bar icons dark. */
    public static void setStatusBarDarkMode(Window window, boolean dark) {
        setDarkStatusBar(window, dark);
    }

    /**
     * The same as setTranslucentStatus.
     */
    public static void setTranslucentStatusBar(Window window, boolean translucent) {
        setTranslucentStatus(window, translucent);
    }
}
