/*
 * Keeps at most one toast through a process-wide singleton. show cancels and forgets the current
 * toast before making and showing the next, so rapid calls replace the text instead of queueing.
 * The string-resource overload resolves the text and takes the same path.
 */
package com.evmeto.ybtoast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new one replaces the one on screen.
 */
public class ToastManager {

    private static final ToastManager INSTANCE = new ToastManager();
    private Toast toast;

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String message, int duration) {
        cancel();
        toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    public void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
