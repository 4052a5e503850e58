/*
 * Unchecked exception offering the four standard RuntimeException constructors, so callers need
 * not declare or catch it; it keeps no state of its own.
 */
package com.evmeto.sdk.ws.exception;

public class WsRequestException extends RuntimeException {

    public WsRequestException() {
    }

    public WsRequestException(String message) {
        super(message);
    }

    public WsRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public WsRequestException(Throwable cause) {
        super(cause);
    }
}
