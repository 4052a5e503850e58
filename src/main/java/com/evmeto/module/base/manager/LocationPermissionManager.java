/*
 * Asks for location permission in two steps: an in-app explanation dialog first, then the system
 * request only if the permission is still missing after the user confirms. Results come back
 * through OnLocationPermissionListener, which may be null. Confirming the dialog records that it
 * was shown both in LocationConstants and through PermissionDialogUtil. syncLocationPermission
 * copies the stored flag back into LocationConstants.
 */
package com.evmeto.module.base.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.evmeto.lib.location.core.LocationConstants;
import com.evmeto.lib.permission.DYPermissionHelper;
import com.evmeto.lib.permission.DYPermissionListenerAdapter;
import com.evmeto.module.base.R;
import com.evmeto.module.base.utils.PermissionDialogUtil;

import java.util.List;

import tv.douyu.lib.ui.dialog.CMDialog;

/**
 * 位置权限管理
 */
public class LocationPermissionManager {
    private LocationPermissionManager() {
    }

    public static void syncLocationPermission() {
        LocationConstants.locationPermissionShown = PermissionDialogUtil.isLocationPermissionShown();
    }

    public static void requestLocationPermission(final Activity activity, final OnLocationPermissionListener listener) {
        // From Android 6.0 (API 23) permissions are granted at run time, so the real grant state
        // decides whether the dialog is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
            if (hasLocationPermission(activity)) {
                if (listener != null) {
                    listener.onLocationPermissionGranted();
                }
            } else {
                showPermissionDialog(activity, listener);
            }
        } else {
            // Before 6.0 there is no runtime grant to check, so having shown the dialog once
            // counts as granted.
            if (PermissionDialogUtil.isLocationPermissionShown()) {
                if (listener != null) {
                    listener.onLocationPermissionGranted();
                }
            } else {
                showPermissionDialog(activity, listener);
            }
        }
    }

    private static void showPermissionDialog(final Activity activity, final OnLocationPermissionListener listener) {
        // The first click handler is the cancel path and the second the confirm path.
        PermissionDialogUtil.showPermissionDialog(activity, activity.getString(R.string.permission_tips_location_content)
                , new CMDialog.CMOnClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        if (listener != null) listener.onLocationPermissionDenied();//用户点取消 就当做权限被拒绝
                        return false;
                    }
                }, new CMDialog.CMOnClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        //存一个标识缓存
                        LocationConstants.locationPermissionShown = true;
                        PermissionDialogUtil.setLocationPermissionShown();
                        // Both shown flags are already set at this point, so the pre-6.0 branch
                        // skips the dialog from now on even if the system request is later denied;
                        // if the permission is already held, the system prompt is skipped.
                        if (DYPermissionHelper.hasPermissions(activity, getLocationPermissions())) {
                            if (listener != null) listener.onLocationPermissionGranted();
                        } else {
                            requestSystemPermission(activity, listener);
                        }
                        return false;
                    }
                });
    }


    /**
     * 请求系统定位权限
     */
    private static void requestSystemPermission(final Context context, final OnLocationPermissionListener listener) {
        // onPermissionsDenied and onPermissionsRefused both report denial, so the listener cannot
        // tell them apart; each override runs the adapter's own handling first.
        DYPermissionHelper.requestPermissions(context, getLocationPermissions(), new DYPermissionListenerAdapter() {

            @Override
            public void onPermissionsGranted(List<String> list) {
                super.onPermissionsGranted(list);
                if (listener != null) listener.onLocationPermissionGranted();
            }

            @Override
            public void onPermissionsDenied(List<String> list) {
                super.onPermissionsDenied(list);
                if (listener != null) listener.onLocationPermissionDenied();
            }

            @Override
            public void onPermissionsRefused(List<String> list) {
                super.onPermissionsRefused(list);
                if (listener != null) listener.onLocationPermissionDenied();
            }

        });
    }

    public static boolean hasLocationPermission(Context context) {
        return DYPermissionHelper.hasPermissions(context, getLocationPermissions());
    }

    private static String[] getLocationPermissions() {
        return DYPermissionHelper.getPermissions(15);
    }

    //第一项是拒绝 第二项是通过
    public interface OnLocationPermissionListener {
        /**
         * Called on cancel in the explanation dialog as well as on a system denial or refusal.
         */
        void onLocationPermissionDenied();

        void onLocationPermissionGranted();
    }
}
