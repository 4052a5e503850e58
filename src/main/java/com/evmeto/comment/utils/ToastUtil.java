/*
 * Shows and cancels toasts through ToastManager, skipping the call when no context is given and
 * otherwise passing the application context.
 */
package com.evmeto.comment.utils;

import android.content.Context;

import com.evmeto.ybtoast.ToastManager;

public class ToastUtil {

    public static void showToast(Context context, String message, int time) {
        if (context == null) {
            return;
        }
        // A null context returns silently; otherwise only the application context reaches
        // ToastManager.
        ToastManager.getInstance().show(context.getApplicationContext(), message, time);
    }

    public static void showToastRes(Context context, int num, int time) {
        if (context == null) {
            return;
        }
        ToastManager.getInstance().show(context.getApplicationContext(), num, time);
    }

    public static void cancelToast(){
        ToastManager.getInstance().cancel();
    }
}
