package com.evmeto.lib.hawkeye.network;

import okhttp3.Headers;

/**
 * One request's measurement; the request headers decide its sampling and are not reported.
 */
public class NetworkBean {
    public transient Headers requestHeader;
    /** The request's trace id, when it was sampled by it. */
    public String tid;
}
