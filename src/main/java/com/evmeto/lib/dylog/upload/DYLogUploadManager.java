package com.evmeto.lib.dylog.upload;

import android.util.Log;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.DefaultDYLogConfig;

import java.io.File;

/**
 * Holds the log upload config and hands collected log files over for upload.
 * <p>
 * There is no log server in this app: {@link #upload()} moves the file collected so far into
 * DYLog's upload folder (files/dylog/upload/), where it waits for a sender.
 */
public class DYLogUploadManager {

    private static final String TAG = "DYLogUpload";

    private static final DYLogUploadManager INSTANCE = new DYLogUploadManager();

    private volatile UploadLogBean uploadLogBean;

    public static DYLogUploadManager getInstance() {
        return INSTANCE;
    }

    /**
     * The config last passed to {@link #setUploadLogBean}, null until then.
     */
    public UploadLogBean getUploadLogBean() {
        return uploadLogBean;
    }

    /**
     * Stores a new upload config and passes it to the app's DefaultDYLogConfig.onUpload (when
     * DYLog is initialized), which decides whether to upload now.
     */
    public void setUploadLogBean(UploadLogBean bean) {
        uploadLogBean = bean;
        DefaultDYLogConfig config = DYLog.getConfig();
        if (config != null) {
            config.onUpload(bean);
        }
    }

    /**
     * Queues the records collected so far for upload; later records go to a new file.
     */
    public void upload() {
        File file = DYLog.rotate();
        Log.i(TAG, file == null ? "nothing to upload" : "queued " + file.getName());
    }
}
