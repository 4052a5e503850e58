/*
 * Holds an uploaded object's name, bucket and URL; carries no JSON bindings.
 */
package com.evmeto.tribe.sdk.upload.bean;

public class FileUploadResult {

    public String objectName;

    public String bucket;

    public String url;

}
