/*
 * Builds the Retrofit service for MInitApi, taking the interceptor, call adapter and converter
 * from the supplied NetConfig. The base URL is the production host in release builds. In debug
 * builds, an int stored under run_mode in the DebugSp preferences selects the dev, live or test
 * host.
 */
package com.evmeto.init.api.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.init.common.config.NetConfig;
import com.evmeto.lib.base.DYEnvConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class MInitApiHelper {
    private static final int MODE_PRODUCT = 0;
    private static final int MODE_DEV = 1;
    private static final int MODE_LIVE = 2;
    private static final int MODE_TEST = 3;

    private static String PRODUCT_URL = "https://api.example";
    private static String LIVE_URL = "https://api-live.example";
    private static String TEST_URL = "https://api-test.example";
    private static String DEV_URL = "https://api-dev.example";

    private MInitApi apiService;

    private MInitApiHelper(NetConfig config) {
        //获取当前主机的运行模式
        String baseUrl = getBaseUrl();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(config.interceptor)
                .build();

        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(config.callAdapterFactory)
                .addConverterFactory(config.converterFactory)
                .build()
                .create(MInitApi.class);
    }

    private String getBaseUrl() {
        // Release builds never read the preferences, so the debug host switch has no effect there.
        if (!DYEnvConfig.isDebug) {
            return PRODUCT_URL;
        }

        SharedPreferences sp = DYEnvConfig.context.getSharedPreferences("DebugSp", Context.MODE_PRIVATE);
        // Missing or unknown values fall back to production; for example, a stored 5 gives
        // PRODUCT_URL.
        switch (sp.getInt("run_mode", MODE_PRODUCT)) {
            case MODE_DEV:
                return DEV_URL;
            case MODE_LIVE:
                return LIVE_URL;
            case MODE_TEST:
                return TEST_URL;
            case MODE_PRODUCT:
            default:
                return PRODUCT_URL;
        }
    }

    public static MInitApi create(NetConfig config) {
        // Each call builds a new OkHttpClient and Retrofit, and only the service is returned.
        return new MInitApiHelper(config).apiService;
    }
}
