/*
 * A full-width dialog anchored to the bottom of the screen that shows upload progress as a bar
 * plus a numeric label. It closes only through its cancel button or dismiss. Views are created in
 * onCreate, so setProgress does nothing until the dialog has been shown. setProgress moves the bar
 * directly and posts the value to UploadHandler. UploadHandler formats the label on the thread
 * that built the views.
 */
package com.evmeto.comment.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmeto.comment.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class UploadProgressDialog extends AlertDialog {

    private Context context;
    private TextView cancelView;
    private ProgressBar progressBar;
    private Handler handler;

    public UploadProgressDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void setProgress(double progress) {
        if (progressBar != null) {
            // The bar takes an int, so 45.678 shows as 45 while the label later reads 45.68.
            progressBar.setProgress((int) progress);
            if (handler != null) {
                // The double is boxed into obj and unboxed again in UploadHandler.
                Message message = Message.obtain();
                message.obj = progress;
                handler.sendMessage(message);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.comment_view_progressbar_upload);
        progressBar = findViewById(R.id.progressbar_upload);
        TextView progress = findViewById(R.id.tv_upload_progress);
        cancelView = findViewById(R.id.tv_upload_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Together with the key listener, neither an outside touch nor the back key closes the
        // dialog.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true swallows a back press. Other keys return false and get normal
                // handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });

        //适配不同手机尺寸
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The window is stretched to the full screen width in pixels.
            params.width = displayMetrics.widthPixels;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
        }

        // The handler is created here, so it runs on the thread that calls onCreate. It holds the
        // label only weakly.
        handler = new UploadHandler(progress);
    }

    public void setCancelVisibility(int visibility) {
        cancelView.setVisibility(visibility);
    }

    @Override
    public void dismiss() {
        // The bar is reset before and the label after super.dismiss. setProgress(0) posts 0 so the
        // label reads 0 when the dialog is shown again.
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        super.dismiss();
        setProgress(0);
    }

    /**
     * 防止内存泄漏
     */
    private static class UploadHandler extends Handler {

        private WeakReference<TextView> textViewRef;

        private UploadHandler(TextView textView) {
            this.textViewRef = new WeakReference<>(textView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns early when the label has already been collected after the dialog went away.
            if (textViewRef == null || textViewRef.get() == null) {
                return;
            }
            double progress = (double) msg.obj;
            // Truncation picks the case. Values of 0.4 or 0 print 0, and 100.0 prints 100. 99.99
            // falls to the default and prints 99.99, using the default locale's decimal separator.
            switch ((int) progress) {
                case 0:
                    textViewRef.get().setText(String.valueOf(0));
                    break;
                case 100:
                    textViewRef.get().setText(String.valueOf(100));
                    break;
                default:
                    textViewRef.get().setText(String.format(Locale.getDefault(), "%.2f", progress));
                    break;
            }
        }
    }
}
