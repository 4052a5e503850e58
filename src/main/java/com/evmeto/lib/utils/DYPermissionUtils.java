package com.evmeto.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission sets by request code, and the checks and requests made with them.
 */
public class DYPermissionUtils {

    /**
     * Request code of the launch permissions.
     */
    private static final int REQUEST_CODE_LAUNCH = 11;
    /**
     * Request code of the camera permission (scanning, taking photos).
     */
    private static final int REQUEST_CODE_CAMERA = 12;
    /**
     * Request code of the location permission.
     */
    private static final int REQUEST_CODE_LOCATION = 15;

    /**
     * Permissions the app needs before any activity may run: the launch set.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private DYPermissionUtils() {
    }

    /**
     * The permissions requested under requestCode; an unknown code gives an empty array. Each call
     * returns a new array.
     */
    public static String[] getPermissions(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_LAUNCH:
                return REQUIRED_PERMISSIONS.clone();
            case REQUEST_CODE_CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case REQUEST_CODE_LOCATION:
                return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            default:
                return new String[0];
        }
    }

    /**
     * True when every given permission is granted; no permissions at all counts as granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return getDeniedPermissions(context, permissions).isEmpty();
    }

    /**
     * Returns true when the whole set for requestCode is granted. Otherwise the missing ones are
     * requested through ActivityCompat under requestCode, and the result arrives in the activity's
     * onRequestPermissionsResult; the return value is then false.
     */
    public static boolean checkAndRequestPermissions(Activity activity, int requestCode) {
        List<String> denied = getDeniedPermissions(activity, getPermissions(requestCode));
        if (denied.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        return false;
    }

    /**
     * True when every result is PERMISSION_GRANTED. Null or empty results, which mean the request
     * was interrupted, count as not granted.
     */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when some permission is still denied and the system will no longer show its prompt
     * ("don't ask again"), so only the app's settings page can grant it. Always false below API 23.
     */
    public static boolean shouldOpenAppSettings(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null) {
            return false;
        }
        for (String permission : getDeniedPermissions(activity, permissions)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the user that permissions are missing. With openSettings the positive button is
     * "Go to settings", otherwise "Retry"; the negative button is "Cancel". The dialog can only be
     * closed through its buttons.
     */
    public static void showPermissionDialog(boolean openSettings, Activity activity,
                                            DialogInterface.OnClickListener positiveListener,
                                            DialogInterface.OnClickListener negativeListener) {
        String message = openSettings
                ? "Some permissions were turned off. Open the app settings and allow them to continue."
                : "The app cannot start without these permissions. Please allow them.";
        new AlertDialog.Builder(activity)
                .setTitle("Permissions needed")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(openSettings ? "Go to settings" : "Retry", positiveListener)
                .setNegativeButton("Cancel", negativeListener)
                .show();
    }

    private static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions == null) {
            return denied;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
