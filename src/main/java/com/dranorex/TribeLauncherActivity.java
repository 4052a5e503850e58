/*
 * Launch screen that uses the permission flow of MockRunLaucherActivity. When permissions are
 * missing it shows a custom dialog: cancel finishes the activity, confirm marks the dialog as
 * shown and requests the permissions. The result for request code 11 either launches or shows a
 * denied dialog. That dialog opens the app's settings page, flagging pendingPermissionCheck, or
 * asks again. A successful launch waits one second on the main thread, opens the home module
 * through DYRouter and finishes.
 */
package com.dranorex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evmeto.app.launch.R;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYPermissionUtils;
import com.evmeto.module.base.DYBaseApplication;
import com.evmeto.module.base.utils.PermissionDialogUtil;
import com.dranorex.api.home.IModuleHomeApi;

import tv.douyu.lib.ui.dialog.CMDialog;

public class TribeLauncherActivity extends MockRunLaucherActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate may already start the launch. That is harmless because onLaunch posts its
        // work one second later, after setContentView has run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onLaunch(Intent intent) {
        // One-second delay on the main looper. If DYRouter has no IModuleHomeApi, nothing opens,
        // but the activity still finishes.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                IModuleHomeApi iModuleForwardApi = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                if (iModuleForwardApi != null) {
                    iModuleForwardApi.openHomeWithContext(TribeLauncherActivity.this);
                }
                finish();
            }
        }, 1000);
    }

    @Override
    public void initToolBar(int titleId) {

    }

    @Override
    public void requestPermissions(Activity context) {
        // The first listener handles cancel and the second handles confirm. Both return false.
        PermissionDialogUtil.showPermissionDialog(context, getString(R.string.permission_tips_content), new CMDialog.CMOnClickListener() {
            @Override
            public boolean onClick(View v) {
                // On cancel the activity finishes without animation, then the application's
                // initAppModules hook is called.
                finishWithoutAnimation();
                ((DYBaseApplication) getApplication()).initAppModules();
                return false;
            }
        }, new CMDialog.CMOnClickListener() {
            @Override
            public boolean onClick(View v) {
                // Recorded first, so that on devices below API 23 later starts skip this dialog,
                // as checked in MockRunLaucherActivity.onCreate.
                PermissionDialogUtil.setLaunchPermissionShown();
                if (checkPermissions(TribeLauncherActivity.this)) {
                    launchWithIntent(getIntent());
                }

                return false;
            }
        });
    }

    private void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 11 is the request code passed to checkAndRequestPermissions.
            case 11:
                if (DYPermissionUtils.isAllGranted(grantResults)) {
                    launchWithIntent(getIntent());
                } else {
                    showPermissionDeniedDialog(permissions);
                }
                break;
            default:
                break;
        }
    }

    private void showPermissionDeniedDialog(final String[] permissions) {
        // Decides whether the positive button opens the app's settings page or asks for the
        // permissions again.
        final boolean showRequestPermission = DYPermissionUtils.shouldOpenAppSettings(this, permissions);
        DYPermissionUtils.showPermissionDialog(showRequestPermission, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (showRequestPermission) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        // Set only after startActivity succeeds, so onResume rechecks once the
                        // user returns from settings.
                        pendingPermissionCheck = true;
                    } catch (Exception e) {
                    }
                } else {
                    DYPermissionUtils.checkAndRequestPermissions(TribeLauncherActivity.this, 11);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The negative button finishes the activity the same way cancel does, then calls
                // initAppModules.
                finishWithoutAnimation();
                ((DYBaseApplication) getApplication()).initAppModules();
            }
        });
    }
}
