/*
 * Writes a one-line INFO or ERROR record to an ImageLog for each load outcome, giving the view's
 * size and the URI. On the first callback made while the log is enabled, it also redirects
 * Fresco's global FLog output into the same log at VERBOSE level.
 */
package com.evmeto.lib.image.monitor;

import android.util.Log;

import com.evmeto.lib.image.ImageLog;
import com.evmeto.lib.image.view.DYImageView;
import com.facebook.common.logging.FLog;

public class LogObserver implements ILoadObserver {
    public static final String TAG = "DYImageLoader-Log";

    private ImageLog imageLog;
    private boolean delegateInstalled = false;

    public LogObserver(ImageLog log) {
        this.imageLog = log;
    }

    /**
     * Tried again on each callback until the log reports enabled; after one install the flag keeps
     * later calls from replacing the global delegate.
     */
    protected void installDelegate() {
        if (!delegateInstalled) {
            if (imageLog != null && imageLog.isEnabled()) {
                FLog.setLoggingDelegate(new FrescoLoggingDelegate(imageLog));
                FLog.setMinimumLoggingLevel(Log.VERBOSE);
                delegateInstalled = true;
            }
        }
    }

    @Override
    public void onSuccess(DYImageView imageView, String uri) {
        if (imageLog != null) {
            installDelegate();
            StringBuilder message = new StringBuilder();
            // This produces a record such as success:[w:200, h:100, url:<uri>]; the view must not
            // be null because its size is read.
            message.append("success:[").append("w:").append(imageView.getWidth())
                    .append(", h:").append(imageView.getHeight())
                    .append(", url:").append(uri)
                    .append("]");

            imageLog.log(Log.INFO, TAG, message.toString());
        }
    }

    @Override
    public void onFailure(DYImageView imageView, String uri, String exception) {
        if (imageLog != null) {
            installDelegate();
            StringBuilder message = new StringBuilder();
            message.append("failure:[").append("w:").append(imageView.getWidth())
                    .append(", h:").append(imageView.getHeight())
                    .append(", url:").append(uri)
                    .append(", exception:" + exception)
                    .append("]");

            imageLog.log(Log.ERROR, TAG, message.toString());
        }
    }
}
