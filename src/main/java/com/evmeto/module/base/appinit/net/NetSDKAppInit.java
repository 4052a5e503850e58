/*
 * Under the "netsdk_init" key, builds the four callback objects the net SDK needs, passes them to
 * NetSdkInitHelper, and then asks DYLogUploadManager for its upload config. The callbacks send
 * connect IPs and request metrics to logging and supply the access token, user id and app version
 * on request. They also hand token refresh and logout to UserKit and start a throttled log upload
 * when a response fails.
 */
package com.evmeto.module.base.appinit.net;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.dylog.log.NetworkLog;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.dylog.upload.DYLogUploadManager;
import com.evmeto.lib.hawkeye.Hawkeye;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.module.base.user.UserBox;
import com.evmeto.sdk.net.RuntimeDataProvider;
import com.evmeto.sdk.net.business.DyNetworkBusinessManager;
import com.evmeto.sdk.net.eventlistener.AnalysisListener;
import com.evmeto.sdk.net.eventlistener.NetworkInfo;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.UserKit;

@AppInit(initKey = "netsdk_init")
public class NetSDKAppInit implements IAppInit {
    /**
     * Time in milliseconds of the last log upload this class started. A value of 0 means none yet,
     * which lets the first failure upload at once.
     */
    private long lastUploadTime;

    @Override
    public void init(Application context) {
        initNetSdk(context);
    }

    private void initNetSdk(Application context) {
        // Connect IPs go to StepLog. Each finished request's NetworkInfo goes to NetworkLog
        // through the adapter, and to the APM probes.
        AnalysisListener analysisListener = new AnalysisListener() {
            @Override
            public void onConnectIp(String url, String connectIp) {
                StepLog.log("sdkNet", "url======" + url + ", connectIp=====" + connectIp);
            }

            @Override
            public void onNetworkInfo(NetworkInfo info) {
                DYLogNetworkInfoAdapter adapter = new DYLogNetworkInfoAdapter();
                NetworkLog.log(adapter.toNetworkLog(info));
                Hawkeye.getInstance().addNetwork(info);
            }
        };

        RuntimeDataProvider runtimeDataProvider = new RuntimeDataProvider() {
            @Override
            public String getUserToken() {
                return UserInfoManger.getInstance().getAccessToken();
            }

            @Override
            public String getDeviceId() {
                return "";
            }

            @Override
            public String getUserId() {
                return UserBox.getUserInfoApi().getUid();
            }

            @Override
            public String getAppVersion() {
                return DYAppUtils.getAppVersion();
            }
        };
        DyNetworkBusinessManager.UpdateTokenCallback updateTokenCallback = new DyNetworkBusinessManager.UpdateTokenCallback() {
            @Override
            public void onRefreshToken() {
                UserKit.refreshToken();
            }

            @Override
            public void onLogout() {
                UserKit.logout();
            }
        };
        DyNetworkBusinessManager.LogUploadCallback logUploadCallback = new DyNetworkBusinessManager.LogUploadCallback() {
            @Override
            public void onResponse(String tag, String url, String statusCode, String msg, Exception exception) {
                // Integer.valueOf throws NumberFormatException if statusCode is not a plain
                // integer.
                int statusCodeInt = Integer.valueOf(statusCode);
                // An upload happens only when three conditions hold: the status is below 200 or at
                // least 400, ten minutes (600000 ms) have passed since the last upload, and the
                // fetched config has status "1". For example, after an upload at minute 0, a 500
                // at minute 5 is skipped and a 500 at minute 11 uploads.
                if ((statusCodeInt >= 400 || statusCodeInt < 200) &&
                        (lastUploadTime == 0 || System.currentTimeMillis() - lastUploadTime > 1000 * 60 * 10) &&
                        DYLogUploadManager.getInstance().getUploadLogBean() != null &&
                        "1".equals(DYLogUploadManager.getInstance().getUploadLogBean().status)) {
                    DYLogUploadManager.getInstance().upload();
                    // The time is stamped after the upload call, so the ten-minute window counts
                    // from when the upload was started.
                    lastUploadTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onResponse(String tag, String url, String statusCode, String msg) {


            }
        };
        NetSdkInitHelper.init(context, logUploadCallback, analysisListener, updateTokenCallback, runtimeDataProvider);
        // The log upload config arrives once the net SDK is up.
        DYLogUploadManager.getInstance().fetchConfig();
    }
}
