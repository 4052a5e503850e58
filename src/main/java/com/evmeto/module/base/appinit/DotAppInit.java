/*
 * Passes DYPointManager a single DotInit whose getters supply the upload and blacklist hosts,
 * clock offset, version, user and device ids, HTTP client and log sink. Each getter reads its
 * source again on every call rather than capturing a value once in init, so whatever those sources
 * hold at query time is what tracking sees.
 */
package com.evmeto.module.base.appinit;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.module.base.user.UserBox;
import com.evmeto.sdk.dot2.DYPointManager;
import com.evmeto.sdk.dot2.DotInit;
import com.evmeto.sdk.dot2.filter.DotInterceptorConfig;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.net.OkHttpClientProvider;
import com.orhanobut.logger.MasterLog;

import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Starts event tracking: dots go to the dot server over the net SDK's client, the blacklist comes
 * from the point-black host. Runs after NetSDKAppInit, which builds that client.
 */
@AppInit(initKey = "dot_init")
public class DotAppInit implements IAppInit {
    @Override
    public void init(Application application) {
        DYPointManager.init(application, new DotInit() {
            @Override
            public String getUploadUrl() {
                return DYHostAPI.dotServerHost;
            }

            @Override
            public List<DotInterceptorConfig> getInterceptorConfigs() {
                return Collections.emptyList();
            }

            @Override
            public String getBlackListUrl() {
                return DYHostAPI.pointBlackHost;
            }

            @Override
            public long getTimeOffset() {
                return DYNetTime.getTimeDiff();
            }

            @Override
            public String getVersion() {
                return DYAppUtils.getVersionName();
            }

            @Override
            public String getUserId() {
                // Looked up through UserBox on every call instead of once at init.
                return UserBox.getUserInfoApi().getUserId();
            }

            @Override
            public String getDeviceId() {
                // DYUUIDUtils' installation id: 32 hex digits, made on first call and kept in
                // SharedPreferences across launches; without DYEnvConfig.application it lasts only
                // for this process.
                return DYUUIDUtils.getUUID();
            }

            @Override
            public OkHttpClient getHttpClient() {
                return OkHttpClientProvider.instance.getClient();
            }

            @Override
            public void log(String tag, String msg) {
                // Dot log lines go to MasterLog's c level, with the tag unchanged.
                MasterLog.c(tag, msg);
            }
        });
    }
}
