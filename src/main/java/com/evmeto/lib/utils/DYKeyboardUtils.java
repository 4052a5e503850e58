package com.evmeto.lib.utils;

import android.view.View;

import com.evmeto.ybutil.YbKeyBoardUtil;

/**
 * Soft keyboard helpers.
 */
public class DYKeyboardUtils {

    private DYKeyboardUtils() {
    }

    /** Hides the soft keyboard from the window of view; a null view does nothing. */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        YbKeyBoardUtil.hideSoftInput(view);
    }
}
