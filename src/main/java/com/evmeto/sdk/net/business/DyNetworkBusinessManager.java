package com.evmeto.sdk.net.business;

/**
 * Holds the app callbacks the net SDK reports to. NetInitHelper sets them from its config.
 */
public class DyNetworkBusinessManager {

    /**
     * Asks the app to renew or drop the user's login. APISubscriber calls onRefreshToken when a
     * request is answered with HTTP 401.
     */
    public interface UpdateTokenCallback {
        void onRefreshToken();

        void onLogout();
    }

    /**
     * Told the outcome of every finished call; statusCode is the HTTP status as text, "-1" when no
     * response arrived. Failed calls and statuses outside 200–399 come with an exception.
     */
    public interface LogUploadCallback {
        void onResponse(String tag, String url, String statusCode, String msg, Exception exception);

        void onResponse(String tag, String url, String statusCode, String msg);
    }

    private static volatile UpdateTokenCallback updateTokenCallback;
    private static volatile LogUploadCallback logUploadCallback;

    public static UpdateTokenCallback getUpdateTokenCallback() {
        return updateTokenCallback;
    }

    public static void setUpdateTokenCallback(UpdateTokenCallback callback) {
        updateTokenCallback = callback;
    }

    public static LogUploadCallback getLogUploadCallback() {
        return logUploadCallback;
    }

    public static void setLogUploadCallback(LogUploadCallback callback) {
        logUploadCallback = callback;
    }
}
