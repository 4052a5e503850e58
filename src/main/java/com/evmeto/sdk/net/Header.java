package com.evmeto.sdk.net;

/**
 * One request header added by RequestInterceptor.
 */
public class Header {

    public String name;
    public String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
