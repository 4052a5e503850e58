/*
 * Contract for a share window that sets the share type, preview, platform and status, and closes.
 */
package com.evmeto.sdk.sharebridge;

import android.graphics.Bitmap;

public interface IShareWebWindow {
    public void setShareType(int titleResourceId);

    public void setPreviewImage(Bitmap bitmap);

    public void setPlatform(int jobId);

    public void setShareStatus(int status);

    public void close();
}
