package com.evmeto.sdk.net.exceptions;

/**
 * A response body could not be turned into the expected type, e.g. it was not JSON or its
 * "data" did not fit the target class.
 */
public class TransformException extends RuntimeException {

    public TransformException(String message, Throwable cause) {
        super(message, cause);
    }
}
