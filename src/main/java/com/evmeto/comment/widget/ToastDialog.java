/*
 * A Dialog with a toast theme whose Builder inflates a fixed toast layout and installs it as the
 * dialog's content at wrap-content size. The Builder keeps the context, and build creates a new
 * dialog each time it is called. The caller shows or dismisses the returned dialog.
 */
package com.evmeto.comment.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.comment.R;

public class ToastDialog extends Dialog {

    public ToastDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ToastDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private Context context;

        private boolean visible;


        /**
         * Construtor.
         *
         * @param context the context to access system services.
         */

        public Builder(Context context) {
            this.context = context;
        }

        public void show() {
            visible = true;
        }

        public void hide() {
            visible = false;
        }

        public ToastDialog build() {

            //创建主题
            final ToastDialog clickGiftDialog = new ToastDialog(context, R.style.yb_toast_dialog);

            View view =
                    LayoutInflater.from(context).inflate(R.layout.comment_sdk_zone_tost, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            clickGiftDialog.addContentView(view, layoutParams);
            clickGiftDialog.setContentView(view);
            return clickGiftDialog;
        }
    }
}
