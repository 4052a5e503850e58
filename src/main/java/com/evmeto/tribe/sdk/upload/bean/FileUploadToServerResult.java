/*
 * fastjson-bound reply with name, bucket and etag strings plus a nested FileUploadCommitRes read
 * from key "res".
 */
package com.evmeto.tribe.sdk.upload.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class FileUploadToServerResult {

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "bucket")
    public String bucket;

    @JSONField(name = "etag")
    public String etag;

    @JSONField(name = "res")
    public FileUploadCommitRes res;
}
