/*
 * Share window contract covering display, share type, image and result code.
 */
package com.evmeto.api.h5.face;

import android.graphics.Bitmap;

public interface IShareWebWindow {
    void show();

    void setShareType(int type);

    void setShareImage(Bitmap image);

    void notifyShareResult(int code);
}
