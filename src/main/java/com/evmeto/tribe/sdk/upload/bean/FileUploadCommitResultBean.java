/*
 * Response of UploadApi.commitUpload; fastjson fills mid, fid and fileUrl from same-named JSON
 * keys.
 */
package com.evmeto.tribe.sdk.upload.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FileUploadCommitResultBean implements Serializable {

    @JSONField(name = "mid")
    public String mid;
    @JSONField(name = "fid")
    public String fid;

    @JSONField(name = "fileUrl")
    public String fileUrl;

}
