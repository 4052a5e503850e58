/*
 * Holds the integer status fastjson reads from the JSON key "status".
 */
package com.evmeto.tribe.sdk.upload.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FileUploadCommitRes implements Serializable {
    @JSONField(name = "status")
    public int status;
}
