package com.evmeto.ybtoast;

import android.widget.Toast;

import com.evmeto.ybutil.YbUtils;

/**
 * A short toast through ToastManager on the application given to YbUtils.init.
 */
public class ToastUtils {

    public static void show(String message) {
        if (YbUtils.getApplication() != null) {
            ToastManager.getInstance().show(YbUtils.getApplication(), message, Toast.LENGTH_SHORT);
        }
    }
}
