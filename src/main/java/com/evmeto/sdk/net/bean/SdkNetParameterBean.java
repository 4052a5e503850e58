package com.evmeto.sdk.net.bean;

/**
 * One key/value parameter for the signed urls built by DYEncryptionUtil.
 */
public class SdkNetParameterBean {

    public String key;
    public String value;

    public SdkNetParameterBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
