package com.evmeto.lib.permission;

import java.util.List;

/**
 * Result callbacks of DYPermissionHelper.requestPermissions. Exactly one of them is called per
 * request; the default bodies do nothing, so callers override the ones they need.
 */
public class DYPermissionListenerAdapter {

    /**
     * Every requested permission is granted; the list holds them all.
     */
    public void onPermissionsGranted(List<String> list) {
    }

    /**
     * Some permissions were denied, and the system may still ask for each of them again; the
     * list holds the denied ones.
     */
    public void onPermissionsDenied(List<String> list) {
    }

    /**
     * Some permissions were denied for good ("don't ask again"), so only the app's settings page
     * can grant them; the list holds those.
     */
    public void onPermissionsRefused(List<String> list) {
    }
}
