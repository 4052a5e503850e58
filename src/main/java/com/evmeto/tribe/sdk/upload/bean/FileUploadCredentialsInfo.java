/*
 * Carries the storage credentials nested inside FileUploadTokenBean: token, upload address, access
 * id and secret, expiration, region and bucket. fastjson binds each field to the JSON key of the
 * same name, and every value stays a string, so expiration is never parsed here.
 */
package com.evmeto.tribe.sdk.upload.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FileUploadCredentialsInfo implements Serializable {
    @JSONField(name = "token")
    public String token;
    /**
     * 上传地址
     */
    @JSONField(name = "uploadAddress")
    public String uploadAddress;

    @JSONField(name = "accessId")
    public String accessId;

    @JSONField(name = "accessSecret")
    public String accessSecret;

    @JSONField(name = "expiration")
    public String expiration;

    @JSONField(name = "region")
    public String region;

    @JSONField(name = "bucket")
    public String bucket;

    @Override
    public String toString() {
        // Lists all seven fields in declaration order; a null field prints as the text null inside
        // its quotes.
        return "FileUploadCredentialsInfo{" +
                "token='" + token + '\'' +
                ", uploadAddress='" + uploadAddress + '\'' +
                ", accessId='" + accessId + '\'' +
                ", accessSecret='" + accessSecret + '\'' +
                ", expiration='" + expiration + '\'' +
                ", region='" + region + '\'' +
                ", bucket='" + bucket + '\'' +
                '}';
    }
}
