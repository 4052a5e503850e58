/*
 * Shows a permission prompt that outside touches cannot dismiss, and records in shared preferences
 * whether the launch and location prompts have been shown. Both flags default to false, and the
 * shown code only ever sets them to true.
 */
package com.evmeto.module.base.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalroro.tribe.alert.CommonAlertDialog;
import com.evmeto.module.base.R;

import tv.douyu.lib.ui.dialog.CMDialog;
import tv.douyu.misc.helper.SpHelper;

public class PermissionDialogUtil {
    private static final String PREFS_NAME = "prefs_permission";
    private static final String KEY_PERMISSION_LAUNCH = "key_permission_launch";
    private static final String KEY_PERMISSION_LOCATION = "key_permission_location";

    public static void showPermissionDialog(Activity activity, String permissionName, final CMDialog.CMOnClickListener onRefuse, final CMDialog.CMOnClickListener onAllow) {
        final CommonAlertDialog dialog = new CommonAlertDialog(activity);
        dialog.setTitle(activity.getString(R.string.request_permissions_title));
        dialog.setContent(permissionName);
        dialog.setNegativeBtn(activity.getString(R.string.request_permissions_refuse));
        dialog.setPositiveBtn(activity.getString(R.string.request_permissions_allow));
        dialog.setCanceledOnTouchOutside(false);
        // A back-key cancel counts as a refusal, so onRefuse runs for both cancel and the negative
        // button and must be non-null.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onRefuse.onClick(null);
            }
        });
        // Both listeners are invoked with a null argument, so their code must not rely on it.
        dialog.setEventCallBack(new CommonAlertDialog.EventCallBack() {
            @Override
            public void positiveEvent() {
                onAllow.onClick(null);
            }

            @Override
            public void negativeEvent() {
                onRefuse.onClick(null);
            }
        });
        dialog.show();
    }

    /**
     * 是否显示过启动权限的弹窗
     */
    public static void setLaunchPermissionShown() {
        // Each call opens a fresh SpHelper on the same preference file, so no state is kept
        // between calls.
        new SpHelper(PREFS_NAME).putBoolean(KEY_PERMISSION_LAUNCH, true);
    }

    public static boolean isLaunchPermissionShown() {
        // Returns false until setLaunchPermissionShown has run.
        return new SpHelper(PREFS_NAME).getBoolean(KEY_PERMISSION_LAUNCH, false);
    }

    /**
     * 是否显示过定位权限的弹窗
     */
    public static void setLocationPermissionShown() {
        new SpHelper(PREFS_NAME).putBoolean(KEY_PERMISSION_LOCATION, true);
    }

    public static boolean isLocationPermissionShown() {
        return new SpHelper(PREFS_NAME).getBoolean(KEY_PERMISSION_LOCATION, false);
    }
}
