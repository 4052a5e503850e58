package com.evmeto.sdk.net.exceptions;

/**
 * The server answered with a non-zero "error" field in its envelope. code is that value and the
 * message is the envelope's "msg".
 */
public class ServerException extends RuntimeException {

    private final int code;

    public ServerException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
