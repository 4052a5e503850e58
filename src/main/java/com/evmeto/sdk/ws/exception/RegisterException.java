/*
 * Unchecked exception offering the four standard RuntimeException constructors, so callers need
 * not declare or catch it; it keeps no state of its own.
 */
package com.evmeto.sdk.ws.exception;

public class RegisterException extends RuntimeException {
    public RegisterException() {
    }

    public RegisterException(String message) {
        super(message);
    }

    public RegisterException(String message, Throwable cause) {
        super(message, cause);
    }

    public RegisterException(Throwable cause) {
        super(cause);
    }
}
