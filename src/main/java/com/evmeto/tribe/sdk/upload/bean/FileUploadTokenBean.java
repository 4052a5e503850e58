/*
 * Response of UploadApi.getUploadToken: server plus recordId, initId, fileId and serverId strings,
 * and a nested FileUploadCredentialsInfo, each read by fastjson from the same-named JSON key.
 */
package com.evmeto.tribe.sdk.upload.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FileUploadTokenBean implements Serializable {
    @JSONField(name = "server")
    public String server;

    @JSONField(name = "recordId")
    public String recordId;

    @JSONField(name = "initId")
    public String initId;

    @JSONField(name = "fileId")
    public String fileId;

    @JSONField(name = "serverId")
    public String serverId;

    @JSONField(name = "uploadCredentialsInfo")
    public FileUploadCredentialsInfo uploadCredentialsInfo;

    @Override
    public String toString() {
        // Embeds the credentials through their own toString, so one call prints both objects; null
        // credentials print as null.
        return "FileUploadTokenBean{" +
                "server='" + server + '\'' +
                ", recordId='" + recordId + '\'' +
                ", initId='" + initId + '\'' +
                ", fileId='" + fileId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", uploadCredentialsInfo=" + uploadCredentialsInfo +
                '}';
    }
}
