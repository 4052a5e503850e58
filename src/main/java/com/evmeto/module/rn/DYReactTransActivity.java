/*
 * A DYReactActivity variant that can lock portrait orientation when its launch extras ask for it.
 */
package com.evmeto.module.rn;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.evmeto.lib.utils.DYWindowUtils;

public class DYReactTransActivity extends DYReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("REACT_BUNDLE");
        if (bundle == null) {
            return;
        }
        //Android 8.0 上不锁定方向
        if (bundle.getBoolean("force_portrait", false) && DYWindowUtils.getWindowMode() && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
