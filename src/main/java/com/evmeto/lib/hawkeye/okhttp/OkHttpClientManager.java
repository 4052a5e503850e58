/*
 * Holds one process-wide OkHttpClient with RequestInterceptor attached, built eagerly in the
 * static initializer so getInstance returns it without locking.
 */
package com.evmeto.lib.hawkeye.okhttp;

import com.evmeto.lib.hawkeye.RequestInterceptor;

import okhttp3.OkHttpClient;

public class OkHttpClientManager {
    private static OkHttpClientManager okhttpClientManager;
    private OkHttpClient okHttpClient;

    private OkHttpClientManager() {
        okHttpClient = new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build();
    }

    public static OkHttpClientManager getInstance() {
        return okhttpClientManager;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    static {
        okhttpClientManager = new OkHttpClientManager();
    }
}
