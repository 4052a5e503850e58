/*
 * Response of UploadApi.uploadFile, holding only the fileUrl string fastjson reads from key
 * "fileUrl".
 */
package com.evmeto.tribe.sdk.upload.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ImageUploadBean {

    @JSONField(name = "fileUrl")
    public String fileUrl;

    @Override
    public String toString() {
        return "ImageUploadBean{" +
                "fileUrl='" + fileUrl + '\'' +
                '}';
    }
}
