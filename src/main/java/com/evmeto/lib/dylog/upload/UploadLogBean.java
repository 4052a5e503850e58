package com.evmeto.lib.dylog.upload;

/**
 * Log upload config.
 */
public class UploadLogBean {

    /**
     * "1" while log collection and uploading are switched on.
     */
    public String status;

    /**
     * "1" asks for an upload right away.
     */
    public String uploadType;
}
