package com.evmeto.sdk.net.eventlistener;

/**
 * Turns a NetworkInfo into the form some consumer (e.g. a log) wants.
 */
public interface DYNetworkInfoAdapter {

    Object adapt(NetworkInfo networkInfo);
}
