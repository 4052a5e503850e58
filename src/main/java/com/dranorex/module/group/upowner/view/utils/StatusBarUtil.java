package com.dranorex.module.group.upowner.view.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.lib.utils.DYStatusBarUtil;

/**
 * Status bar helpers of the user page, which draws beneath a transparent status bar.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static void setImmersive(Activity activity) {
        DYStatusBarUtil.setImmersive(activity.getWindow(), true);
    }

    /**
     * Grows the view by the status bar height and pads its content below the bar.
     */
    public static void fitStatusBar(Activity activity, View view) {
        if (view == null) {
            return;
        }
        int statusBarHeight = DYStatusBarUtil.getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Moves the view down by the status bar height.
     */
    public static void offsetStatusBar(Activity activity, View view) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin += DYStatusBarUtil.getStatusBarHeight(activity);
        view.setLayoutParams(lp);
    }
}
