package com.evmeto.sdk.dot2.filter;

/**
 * One rule of DotInit.getInterceptorConfigs: dots with this key ("ac.e.t") are also sent at once,
 * on their own, to url.
 */
public class DotInterceptorConfig {

    public String key;

    public String url;

    public DotInterceptorConfig(String key, String url) {
        this.key = key;
        this.url = url;
    }
}
