/*
 * Generic publish callbacks: progress, two stage flags, then the published T or an error code.
 */
package com.evmeto.comment.presenter.iview;

public interface PublishView<T> {
    void updateProgress(double v);

    void setUploading(boolean uploading);

    void setPublishing(boolean publishing);

    void onPublished(T t);

    void onPublishFailed(int code, String msg);
}
