package com.evmeto.module.rn.middles.model;

import android.app.Activity;

import com.evmeto.module.rn.common.DYRnViewType;

/**
 * One activity of DYPageManager's page stack; its name is the activity's toString().
 */
public class DYNativePage {
    private final Activity activity;

    public DYNativePage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getPageName() {
        return activity.toString();
    }

    public int getType() {
        return DYRnViewType.NATIVE.getType();
    }
}
