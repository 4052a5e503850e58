package com.evmeto.sdk.net;

import com.evmeto.sdk.net.business.DyNetworkBusinessManager;
import com.evmeto.sdk.net.eventlistener.AnalysisListener;

/**
 * What the app hands to NetInitHelper.init.
 */
public class SdkNetConfigParam {

    /**
     * Whether the app's signing set-up (EncryptionUtil) was done.
     */
    public boolean encryptionInitialized;
    public String appKey;
    public int clientType;
    /**
     * Sent as the User-Agent of SDK requests.
     */
    public String userAgent;
    public DyNetworkBusinessManager.LogUploadCallback logUploadCallback;
    public DyNetworkBusinessManager.UpdateTokenCallback updateTokenCallback;
    /**
     * Receives per-call timings; may be null.
     */
    public AnalysisListener analysisListener;
    /**
     * Source of the user token; may be null, in which case no token is sent.
     */
    public RuntimeDataProvider runtimeDataProvider;

    /**
     * The current user token, read anew on each call.
     */
    public String getToken() {
        return runtimeDataProvider == null ? null : runtimeDataProvider.getUserToken();
    }
}
