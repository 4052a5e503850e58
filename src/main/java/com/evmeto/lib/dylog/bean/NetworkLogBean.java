package com.evmeto.lib.dylog.bean;

/**
 * Timings and outcome of one network request, written by NetworkLog. Times are in
 * milliseconds, -1 when not measured.
 */
public class NetworkLogBean {
    public long dnsTime;
    public long connectTime;
    public long secureConnectTime;
    public long connectionAcquiredTime;
    /**
     * Request headers plus body.
     */
    public long callTime;
    /**
     * Response headers plus body.
     */
    public long requestTime;
    public String networkType;
    public String url;
    public String method;
    public int responseCode;
    public int errorCode;
    public String errorMessage;
    public String requestId;
    public String remoteAddress;
    public String exception;
    public boolean retry;
}
