package com.evmeto.sdk.net.exceptions;

import java.io.IOException;

/**
 * A request that cannot or did not go through. It is an IOException so that OkHttp interceptors
 * may throw it and the call fails through its normal error path.
 */
public class RequestException extends IOException {

    public RequestException(String message) {
        super(message);
    }
}
