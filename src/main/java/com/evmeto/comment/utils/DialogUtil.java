package com.evmeto.comment.utils;

import android.content.Context;

import com.evmeto.comment.widget.ToastDialog;

public class DialogUtil {

    /**
     * Shows a new loading dialog; the caller dismisses it.
     */
    public static ToastDialog showLoadingDialog(Context context) {
        ToastDialog dialog = new ToastDialog.Builder(context).build();
        dialog.show();
        return dialog;
    }
}
