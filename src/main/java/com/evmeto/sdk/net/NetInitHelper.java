package com.evmeto.sdk.net;

import android.content.Context;

import com.evmeto.sdk.net.business.DyNetworkBusinessManager;

/**
 * Entry point of the net SDK: keeps the app's config and builds the shared OkHttp client.
 */
public class NetInitHelper {

    /**
     * Connect, read and write timeout of the shared client, in milliseconds.
     */
    private static final long TIMEOUT_MILLIS = 15 * 1000;

    /**
     * Sent as the "channel" header; the header is left out while this is null.
     */
    public static String channel;

    /**
     * The config given to init; null before init runs.
     */
    public static SdkNetConfigParam netConfig;

    /**
     * Stores param, registers its callbacks with DyNetworkBusinessManager and builds
     * OkHttpClientProvider's client. Only the first call builds the client.
     */
    public static void init(Context context, boolean debug, SdkNetConfigParam param) {
        netConfig = param;
        DyNetworkBusinessManager.setUpdateTokenCallback(param.updateTokenCallback);
        DyNetworkBusinessManager.setLogUploadCallback(param.logUploadCallback);
        OkHttpClientProvider.instance.init2(param.userAgent, context, debug, param.analysisListener,
                TIMEOUT_MILLIS, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
    }
}
