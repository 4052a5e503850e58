package com.evmeto.lib.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.evmeto.lib.utils.DYPermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Permission checks, and requests that report back to a listener instead of the activity's
 * onRequestPermissionsResult. A request is made through a headless fragment added to the
 * activity, which receives the result and removes itself.
 */
public class DYPermissionHelper {

    private static final String FRAGMENT_TAG = "DYPermissionHelper:";
    private static final AtomicInteger REQUEST_COUNT = new AtomicInteger();

    private DYPermissionHelper() {
    }

    /**
     * The permission set of requestCode, as in DYPermissionUtils.getPermissions.
     */
    public static String[] getPermissions(int requestCode) {
        return DYPermissionUtils.getPermissions(requestCode);
    }

    /**
     * True when every given permission is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return DYPermissionUtils.hasPermissions(context, permissions);
    }

    /**
     * Asks for the permissions that are not granted yet and reports once to listener (which may
     * be null): granted when all are held, otherwise refused when any was denied for good, else
     * denied. When everything is granted already, when the context is not a live activity, or
     * below API 23 (where nothing can be asked at runtime), the current state is reported at once.
     */
    public static void requestPermissions(Context context, String[] permissions, DYPermissionListenerAdapter listener) {
        String[] requested = permissions == null ? new String[0] : permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context instanceof Activity
                && !((Activity) context).isFinishing()
                && !hasPermissions(context, requested)) {
            Activity activity = (Activity) context;
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = requested;
            fragment.listener = listener;
            activity.getFragmentManager().beginTransaction()
                    .add(fragment, FRAGMENT_TAG + REQUEST_COUNT.incrementAndGet())
                    .commitAllowingStateLoss();
            return;
        }
        dispatch(context, requested, listener, false);
    }

    /**
     * Sorts the permissions by their current state and calls exactly one listener method. With
     * afterRequest, a permission the system will not ask for again counts as refused; without it
     * every missing permission counts as denied.
     */
    private static void dispatch(Context context, String[] permissions, DYPermissionListenerAdapter listener, boolean afterRequest) {
        if (listener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> refused = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (afterRequest && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && context instanceof Activity
                    && !((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                refused.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (!refused.isEmpty()) {
            listener.onPermissionsRefused(refused);
        } else if (!denied.isEmpty()) {
            listener.onPermissionsDenied(denied);
        } else {
            listener.onPermissionsGranted(granted);
        }
    }

    /**
     * Headless fragment that makes one request. It is retained across configuration changes; one
     * recreated by the system after process death has no request and removes itself.
     */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 0x7D;

        String[] permissions;
        DYPermissionListenerAdapter listener;

        public RequestFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (permissions == null) {
                removeSelf();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            Activity activity = getActivity();
            removeSelf();
            if (activity != null) {
                // Empty results mean the request was interrupted; nothing is known to be refused.
                boolean answered = grantResults != null && grantResults.length > 0;
                dispatch(activity, this.permissions, listener, answered);
            }
        }

        private void removeSelf() {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
