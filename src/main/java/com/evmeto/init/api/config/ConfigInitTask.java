package com.evmeto.init.api.config;

import com.evmeto.init.common.config.NetConfig;

/**
 * Holds what config loading needs from the host: the network setup used for remote config
 * requests and how long a request may take.
 */
public class ConfigInitTask {

    /**
     * Interceptor and Retrofit factories for the remote config requests.
     */
    private final NetConfig netConfig;

    /**
     * Request timeout in milliseconds; 0 until setTimeout is called.
     */
    private int timeout;

    public ConfigInitTask(NetConfig netConfig) {
        this.netConfig = netConfig;
    }

    /**
     * @param timeout milliseconds, e.g. 10000 for ten seconds
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
