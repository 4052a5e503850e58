package com.evmeto.lib.hawkeye.network;

import okhttp3.Headers;

/**
 * One request's measurement: URL, method, HTTP status (-1 none), error code (0 completed, -1
 * failed) and the DNS, connect and response-headers times (ms, -1 not gone through). The request
 * headers decide its sampling and are not reported.
 */
public class NetworkBean {
    public transient Headers requestHeader;
    /** The request's trace id, when it was sampled by it. */
    public String tid;
    public String url;
    public String method;
    public int code;
    public int err;
    public long dns;
    public long connect;
    public long response;
}
