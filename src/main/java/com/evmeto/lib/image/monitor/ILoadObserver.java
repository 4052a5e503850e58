/*
 * Callbacks reporting an image view's load outcome, with any failure as text.
 */
package com.evmeto.lib.image.monitor;

import com.evmeto.lib.image.view.DYImageView;

public interface ILoadObserver {
    void onSuccess(DYImageView imageView, String uri);
    void onFailure(DYImageView imageView, String uri, String exception);
}
