/*
 * Callbacks a loader fires around a network image request: start, then failure or success.
 */
package com.evmeto.previewimage.module_image_preview.module;

/**
 * 网络图片请求的事件回调
 */
public interface OnRequestListener {

    void onLoadStart();

    void onLoadFailed();

    void onLoadSuccess();

}
