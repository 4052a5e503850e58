package com.evmeto.lib.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Toasts shown with DYEnvConfig's application. A thread with a Looper shows the toast itself;
 * from any other thread it is posted to the main thread.
 */
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /**
     * Shows text for Toast.LENGTH_SHORT.
     */
    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the string resource resId for Toast.LENGTH_SHORT. Does nothing without DYEnvConfig's
     * application.
     */
    public static void showResId(int resId) {
        if (DYEnvConfig.application != null) {
            show(DYEnvConfig.application.getString(resId));
        }
    }

    /**
     * Shows text for Toast.LENGTH_SHORT in debug builds (DYEnvConfig.isDebug) only.
     */
    public static void showDebugOnly(String text) {
        if (DYEnvConfig.isDebug) {
            show(text);
        }
    }

    /**
     * Shows text for Toast.LENGTH_SHORT when duration is LENGTH_SHORT, and for LENGTH_LONG for
     * any other value (LENGTH_LONG itself, or a length in milliseconds such as 3000). Does
     * nothing without DYEnvConfig's application.
     */
    public static void show(final CharSequence text, int duration) {
        show(text, duration, -1);
    }

    /**
     * As show(text, duration), placed at gravity (Gravity.TOP, CENTER or BOTTOM); -1 keeps the
     * system's place.
     */
    public static void show(final CharSequence text, int duration, final int gravity) {
        final int length = duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        final Application app = DYEnvConfig.application;
        if (app == null) {
            return;
        }
        if (Looper.myLooper() != null) {
            makeText(app, text, length, gravity).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    makeText(app, text, length, gravity).show();
                }
            });
        }
    }

    private static Toast makeText(Application app, CharSequence text, int length, int gravity) {
        Toast toast = Toast.makeText(app, text, length);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        return toast;
    }
}
