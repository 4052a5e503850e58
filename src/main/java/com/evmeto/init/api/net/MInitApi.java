package com.evmeto.init.api.net;

/**
 * Retrofit service of the remote-config API; MInitApiHelper builds it for a NetConfig.
 */
public interface MInitApi {
}
