package com.evmeto.sdk.net.eventlistener;

import java.net.InetSocketAddress;

/**
 * What one call did. Times are in milliseconds and stay -1 for phases the call never went
 * through (e.g. no DNS lookup on a pooled connection). When a phase ran more than once, as on a
 * retry, the last run is kept.
 */
public class NetworkInfo {

    String url;
    String method;
    long dnsTime = -1;
    long connectTime = -1;
    long secureConnectTime = -1;
    /**
     * From the start of the call until it got a connection.
     */
    long connectionAcquiredTime = -1;
    long requestHeadersTime = -1;
    long requestBodyTime = -1;
    long responseHeadersTime = -1;
    long responseBodyTime = -1;
    /**
     * One of DYTelephonyManager's network types, taken when the call started.
     */
    int networkType;
    /**
     * HTTP status of the last response, -1 when none arrived.
     */
    int responseCode = -1;
    /**
     * 0 when the call completed, -1 when it failed with an I/O error.
     */
    int errorCode;
    String errorMessage;
    /**
     * The x-dy-traceid header sent with the request, if any.
     */
    String requestId;
    InetSocketAddress remoteAddress;
    /**
     * The failure as text (class and message), null when the call completed.
     */
    String exception;
    /**
     * True when the request was sent more than once within the call.
     */
    boolean retry;

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public long getDnsTime() {
        return dnsTime;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public long getSecureConnectTime() {
        return secureConnectTime;
    }

    public long getConnectionAcquiredTime() {
        return connectionAcquiredTime;
    }

    public long getRequestHeadersTime() {
        return requestHeadersTime;
    }

    public long getRequestBodyTime() {
        return requestBodyTime;
    }

    public long getResponseHeadersTime() {
        return responseHeadersTime;
    }

    public long getResponseBodyTime() {
        return responseBodyTime;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRequestId() {
        return requestId;
    }

    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    public String getException() {
        return exception;
    }

    public boolean isRetry() {
        return retry;
    }
}
