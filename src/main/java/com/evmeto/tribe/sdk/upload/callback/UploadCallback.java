package com.evmeto.tribe.sdk.upload.callback;

/**
 * Success delivers a T; failure delivers a code, a source and a message.
 */
public interface UploadCallback<T> {

    void onSuccess(T t);

    /**
     * @param source 来源
     * @param msg    错误信息
     */
    void onError(int errorCode, int source, String msg);

    void onProgress(float percent);

}
