/*
 * Base launcher activity that checks permissions before starting the app. On API 23 and later it
 * checks runtime permissions. Below that it relies on whether the launch permission dialog was
 * already shown. Once the check passes, launchWithIntent runs the one-time first-launch hook and
 * calls onLaunch, which subclasses override. requestPermissions and checkPermissions are
 * overridable, so subclasses can put their own dialog in the flow.
 */
package com.dranorex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.evmeto.lib.utils.DYPermissionUtils;
import com.evmeto.module.base.DYBaseApplication;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.module.base.manager.LocationPermissionManager;
import com.evmeto.module.base.utils.PermissionDialogUtil;

public class MockRunLaucherActivity extends SoraActivity {

    /**
     * Set by a subclass after it sends the user to the settings screen, so that onResume rechecks
     * the permissions when the user comes back.
     */
    protected boolean pendingPermissionCheck;

    private boolean launched = false;

    /**
     * Static so that onFirstLaunch runs only once per process, however many launcher instances are
     * created.
     */
    private static boolean appInitDone;


    @Override
    protected boolean isPermissionCheckEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationPermissionManager.syncLocationPermission();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(this)) {
                launchWithIntent(getIntent());
            } else {
                // requestPermissions is overridable, so a subclass's version, such as a dialog,
                // runs here.
                requestPermissions(this);
            }
        } else {
            if (PermissionDialogUtil.isLaunchPermissionShown()) {
                launchWithIntent(getIntent());
            } else {
                requestPermissions(this);
            }

        }



        sAppInitialized = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingPermissionCheck) {
            pendingPermissionCheck = false;
            // Launches only if the recheck reports the permissions as granted. Otherwise the
            // request goes out again.
            if (DYPermissionUtils.checkAndRequestPermissions(this, 11)) {
                launchWithIntent(getIntent());
            }
        }
    }

    public boolean hasPermissions(Activity context) {
        String[] permissions = DYPermissionUtils.getPermissions(11);
        // A null or empty permission list for request code 11 counts as nothing to check.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        return DYPermissionUtils.hasPermissions((Context) context, permissions);
    }


    public void launchWithIntent(final Intent intent) {
        launched = true;
        startTrace();
        onLaunch(intent);
    }

    protected void onLaunch(final Intent intent) {
    }

    private void startTrace(){
        if (!appInitDone){
            appInitDone = true;
            DYBaseApplication.getInstance().onFirstLaunch();
        }
    }

    public void requestPermissions(Activity context) {

        if (checkPermissions(this)) {
            launchWithIntent(getIntent());
        }
    }

    public boolean checkPermissions(Activity context) {
        return DYPermissionUtils.checkAndRequestPermissions(context, 11);
    }

    private void endTrace(){
        finish();
        overridePendingTransition(0, 0);
    }
}
