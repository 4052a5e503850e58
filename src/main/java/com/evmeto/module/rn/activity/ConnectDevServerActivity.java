/*
 * Lets the user type or scan the host of a React Native debug server and saves it as the debug
 * HTTP host. onCreate prefills the field from RnDevConfigManager with the ":8081" suffix removed.
 * A tap on connect re-adds the port and drops any scheme, then saveServerInfo stores the value,
 * posts ConnectDevServerInfoEvent and closes the screen. Scan results come back through
 * onActivityResult under REQUEST_SCAN and replace the field text, and onDestroy posts a destroyed
 * event on the default EventBus.
 */
package com.evmeto.module.rn.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.permission.DYPermissionHelper;
import com.evmeto.lib.permission.DYPermissionListenerAdapter;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.module.debug.R;
import com.evmeto.module.rn.api.RnDevApi;
import com.evmeto.module.rn.event.ConnectDevServerActivityDestroyedEvent;
import com.evmeto.module.rn.event.ConnectDevServerInfoEvent;
import com.evmeto.module.rn.manager.RnDevConfigManager;
import com.evmeto.sdk.net.ServiceGenerator;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 *
 * 连接debug server界面
 *
*/

public class ConnectDevServerActivity extends SoraActivity implements View.OnClickListener{
    /**
     * This activity, kept as a Context.
     */
    private Context context;
    private static final String SIMPLE_URL_MODE_KEY = "simple_url_mode";
    /**
     * Intent extra key under which onActivityResult reads the scanned string.
     */
    private static final String EXTRA_SCANNER_RESULT = "scanner_result";
    private EditText serverInfoEdit;
    private ImageView scanButton;
    private Button connectButton;
    private RnDevApi api;
    /**
     * Request code that onActivityResult must match before it reads a scan result.
     */
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int resId = R.layout.activity_connect_dev_server;
        setContentView(resId);
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.ll_content).setPadding(0, DYStatusBarUtil.getStatusBarHeight(getActivityContext()), 0, 0);
        }
        ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).setFitsSystemWindows(true);

        api = ServiceGenerator.createDefaultService(RnDevApi.class);

        serverInfoEdit = (EditText) findViewById(R.id.et_server_info);
        String serverInfo = RnDevConfigManager.getInstance().getDebugHttpHost();
        if (!TextUtils.isEmpty(serverInfo)) {
            // Only the first ":8081" and everything after it are dropped, e.g. "host:8081" is
            // shown as "host"; a value without that port is shown unchanged.
            int pos = serverInfo.indexOf(":8081");
            if (pos != -1) {
                serverInfo = serverInfo.substring(0, pos);
            }
        }
        serverInfoEdit.setText(serverInfo);

        scanButton = (ImageView) findViewById(R.id.iv_scan);
        connectButton = (Button) findViewById(R.id.btn_connect_dev_server);
        scanButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void initToolBar(int titleResID) {

    }

    @Override
    public void initStatusBar() {
        DYStatusBarUtil.setTranslucentStatus(getWindow(), true);
        int color = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Color.parseColor("#ffffff") : Color.parseColor("#ADADAD");
        DYStatusBarUtil.setStatusBarColor(this, color);
        DYStatusBarUtil.setStatusBarMode(getWindow(), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new ConnectDevServerActivityDestroyedEvent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled result or a missing intent leaves the field as it
        // is.
        if (requestCode != REQUEST_SCAN || resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        String serverInfo = data.getStringExtra(EXTRA_SCANNER_RESULT);
        if (!TextUtils.isEmpty(serverInfo)) {
            serverInfoEdit.setText(serverInfo);
            // Moves the cursor to the end of the scanned text.
            serverInfoEdit.setSelection(serverInfoEdit.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_connect_dev_server) {
            String serverInfo = serverInfoEdit.getText().toString();
            // Empty input shows a hint toast and saves nothing.
            if (TextUtils.isEmpty(serverInfo)) {
                ToastUtils.showResId(R.string.rn_dev_connect_server_info_tip);
                return;
            }

            if (!serverInfo.contains(":8081")) {
                serverInfo += ":8081";
            }

            // Any exception while trimming or saving is logged with its stack trace, and the
            // screen then stays open.
            try {
                // Strip the scheme, keep only host:port
                int index = serverInfo.indexOf("://");
                saveServerInfo(index != -1 ? serverInfo.substring(index + "://".length()) : serverInfo);
            } catch (Exception e) {
                DYLog.error("ReactNative-Debug", e.getMessage() + Log.getStackTraceString(e));
            }
        } else if (id == R.id.iv_scan) {
            // Requests the permission group returned by getPermissions(12); granting runs only the
            // base handler.
            DYPermissionHelper.requestPermissions(this, DYPermissionHelper.getPermissions(12), new DYPermissionListenerAdapter() {
                @Override
                public void onPermissionsGranted(List<String> grantedPermissions) {
                    super.onPermissionsGranted(grantedPermissions);
                }

                @Override
                public void onPermissionsDenied(List<String> forbiddenPermissions) {
                    super.onPermissionsDenied(forbiddenPermissions);

                    // Denial shows a toast asking the user to enable the camera permission in the
                    // phone settings.
                    ToastUtils.show("请在手机设置中开启相机权限");
                }
            });
        }
    }

    /**
     * The host is stored before the event is posted, so subscribers that read RnDevConfigManager
     * see the new value; the activity finishes last.
     */
    private void saveServerInfo(String serverInfo) {
        RnDevConfigManager.getInstance().setDebugHttpHost(serverInfo);
        EventBus.getDefault().post(new ConnectDevServerInfoEvent());
        finish();
    }
}
