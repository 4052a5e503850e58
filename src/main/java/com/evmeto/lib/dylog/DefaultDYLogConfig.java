package com.evmeto.lib.dylog;

import com.evmeto.lib.dylog.upload.UploadLogBean;

/**
 * App-side hooks of DYLog; the app overrides the ones it needs.
 */
public class DefaultDYLogConfig {

    /**
     * IP address of the device, null when unknown.
     */
    public String getIpAddress() {
        return null;
    }

    /**
     * Called with each upload config handed to
     * {@link com.evmeto.lib.dylog.upload.DYLogUploadManager#setUploadLogBean}; the app decides
     * from it whether to call upload(). Does nothing by default.
     */
    public void onUpload(UploadLogBean logBean) {
    }
}
