/*
 * Shows a fixed privacy layout under a translucent status bar, started for a result under the
 * caller's request code. No result is set here, so the caller receives RESULT_CANCELED when the
 * screen closes.
 */
package com.evmeto.tribe.module.publish.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.tribe.module.publish.R;

public class PublishPrivacyActivity extends SoraActivity {

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PublishPrivacyActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_privacy);

        DYStatusBarUtil.setTranslucentStatusBar(getWindow(), true);// set status bar

        // set status bar padding top
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Top padding equal to the status bar height keeps the layout clear of the translucent
            // bar on KitKat and later.
            findViewById(R.id.publish_privacy_select_root).setPadding(0, DYStatusBarUtil.getStatusBarHeight(getActivityContext()), 0, 0);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void initToolBar(int layoutId) {

    }
}
