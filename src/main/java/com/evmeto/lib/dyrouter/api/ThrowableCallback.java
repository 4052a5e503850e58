package com.evmeto.lib.dyrouter.api;

/**
 * Receives exceptions that DYRouter catches while creating providers.
 */
public interface ThrowableCallback {

    void onException(Throwable throwable);
}
