/*
 * Abstract confirmation dialog whose subclasses supply onOkClick and onCancelClick; clicks on the
 * ok and cancel views are routed to them. Views are looked up only in onCreate, so a title set
 * earlier is held in a field and applied there, while later calls write straight to the view. The
 * creating Activity is kept to read display metrics when sizing the window.
 */
package com.evmeto.tribe.module.setting.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evmeto.tribe.module.setting.R;

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Used only to read the screen height from its WindowManager in adjustWindowToBottom.
     */
    private Activity activity;

    private TextView titleView;

    private View okView;
    private View cancelView;

    private String title;

    public ConfirmDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confirm_dialog);

        titleView = findViewById(R.id.confirm_dialog_title);
        okView = findViewById(R.id.confirm_dialog_ok);
        cancelView = findViewById(R.id.confirm_dialog_cancel);

        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Only a non-empty pending title replaces the layout's default text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        adjustWindowToBottom();
        this.setCanceledOnTouchOutside(true);

    }

    /**
     * Sets full width, content height and a y offset equal to the screen height in pixels, e.g.
     * 1920 on a 1080x1920 display, then pushes the attributes to the window.
     */
    private void adjustWindowToBottom() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 0;
        lp.y = screenHeight;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(lp);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if (v.getId() == R.id.confirm_dialog_ok) {
            onOkClick();
        } else if (v.getId() == R.id.confirm_dialog_cancel) {
            onCancelClick();
        }
    }

    public abstract void onOkClick();

    public abstract void onCancelClick();

    public void setTitleText (String title) {

        // Before onCreate the title is kept and applied once the view exists
        if (titleView == null) {
            this.title = title;
        } else {
            titleView.setText(title);
        }

    }

}
