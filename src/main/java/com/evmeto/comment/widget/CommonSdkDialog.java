/*
 * Builds a centered confirm/cancel dialog through the nested Builder, which is the only way to get
 * an instance. onCreate inflates the layout and setupViews adjusts text sizes and margins
 * depending on whether a title exists. A button is shown only if its text is non-empty. Each
 * listener returns a boolean that decides whether a click closes the dialog. show skips showing
 * when the context is an Activity that is finishing.
 */
package com.evmeto.comment.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.comment.R;
import com.evmeto.ybutil.YbScreenUtil;

/**
 * <p>描述：自定义通用弹窗
 *
 */
public class CommonSdkDialog extends Dialog {
    private String title;
    private String message;
    private String confirmText;
    private String cancelText;
    private OnCancelListener cancelListener;
    private OnConfirmListener confirmListener;
    private Context context;

    /**
     * Private, so instances come only from Builder.build. The context parameter and
     * builder.context hold the same object.
     */
    private CommonSdkDialog(Context context, Builder builder) {
        super(context, R.style.yb_toast_dialog);
        this.context = builder.context;
        this.title = builder.title;
        this.message = builder.message;
        this.confirmText = builder.confirmText;
        this.cancelText = builder.cancelText;
        this.cancelListener = builder.cancelListener;
        this.confirmListener = builder.confirmListener;
    }

    @Override
    public void show() {
        // Adding a window for an Activity that is finishing fails, so show does nothing in that
        // case. Any non-Activity context always shows.
        if (context instanceof Activity) {
            Activity activity_context = (Activity) context;
            if (!activity_context.isFinishing()) {
                super.show();
            }
        } else {
            super.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_sdk_dialog);
        setupViews();
    }

    private void setupViews() {
        ConstraintLayout llContainer = findViewById(R.id.ll_container);
        TextView tvContent = findViewById(R.id.zone_alert_des);
        TextView tvCancel = findViewById(R.id.btn_cancel_send);
        TextView tvSubmit = findViewById(R.id.btn_submit_send);
        TextView tvTitle = findViewById(R.id.zone_alert_title);
        LinearLayout llBtns = findViewById(R.id.ll_btn);

        // These params are changed in place without setLayoutParams. This works because setupViews
        // runs from onCreate, before the first layout pass reads them.
        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) tvContent.getLayoutParams();
        ConstraintLayout.LayoutParams btnsLayoutParams = (ConstraintLayout.LayoutParams) llBtns.getLayoutParams();
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) llContainer.getLayoutParams();

        // With a title, the message shrinks to 14sp and gets 22dp margins above and below. Without
        // one, the container is fixed at 140dp high and the message grows to 16sp.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            tvContent.setTextSize(14);
            contentParams.bottomMargin = YbScreenUtil.dp2px(22f);
            contentParams.topMargin = YbScreenUtil.dp2px(22f);
            btnsLayoutParams.bottomMargin = YbScreenUtil.dp2px(13f);
        } else {
            tvTitle.setVisibility(View.GONE);
            containerParams.height = YbScreenUtil.dp2px(140f);
            tvContent.setTextSize(16);
            btnsLayoutParams.bottomMargin = YbScreenUtil.dp2px(20f);
        }

        if (!TextUtils.isEmpty(message)) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(message);
        } else {
            tvContent.setVisibility(View.GONE);
        }
        // Empty or null cancel text hides the button entirely, even if a listener was supplied.
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener decides: returning true closes the dialog and false keeps it
                    // open. With no listener, the click always closes it.
                    if (cancelListener != null) {
                        if (cancelListener.onCancel()) {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }
                }
            });
        } else {
            tvCancel.setVisibility(View.GONE);
        }
        // Same rules as the cancel button: hidden on empty text, and the listener's return value
        // controls dismissal.
        if (!TextUtils.isEmpty(confirmText)) {
            tvSubmit.setText(confirmText);
            tvSubmit.setVisibility(View.VISIBLE);
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        if (confirmListener.onConfirm()) {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }
                }
            });
        } else {
            tvSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Return true to let the dialog dismiss after the cancel click, false to keep it showing.
     */
    public interface OnCancelListener {
        boolean onCancel();
    }

    public interface OnConfirmListener {
        boolean onConfirm();
    }

    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        private OnCancelListener cancelListener;
        private OnConfirmListener confirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setConfirmButton(String text, OnConfirmListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, OnCancelListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Every field is copied into the dialog here, so changing the Builder afterwards does not
         * affect dialogs already built.
         */
        public CommonSdkDialog build() {
            return new CommonSdkDialog(this.context, this);
        }
    }
}
