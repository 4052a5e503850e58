/*
 * Builds a lightweight loading dialog that shows a text tip. The Builder inflates the
 * dialog_loading layout and puts its tip in tipTextView. It then applies the LoadingDialogStyle
 * theme and the two cancel flags. setTipText can later change the tip on a dialog built this way.
 */
package com.evmeto.module.rn.nativeviews.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evmeto.sdk.rn.R;

public class RCTLoadingDialog extends Dialog {

    public RCTLoadingDialog(Context context) {
        super(context);
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog from being darkened while
        // the dialog is shown.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public RCTLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Finds the TextView through the window's decor view. This only works after a content view
     * holding tipTextView has been set, as build does; otherwise the lookup yields null.
     */
    public void setTipText(String tip) {
        View decorView = getWindow().getDecorView();
        TextView textView = decorView.findViewById(R.id.tipTextView);
        textView.setText(tip);
    }


    public static class Builder {

        /**
         * Both flags default to false, so a dialog built without these setters cannot be cancelled
         * by the back key or by a touch outside it.
         */
        private String tipText;
        private boolean cancelable, canceledOnTouchOutside;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTipText(String tipText) {
            this.tipText = tipText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public RCTLoadingDialog build() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            RCTLoadingDialog dialog = new RCTLoadingDialog(context, R.style.LoadingDialogStyle);
            TextView textView = contentView.findViewById(R.id.tipTextView);
            textView.setText(tipText);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            return dialog;
        }
    }
}
