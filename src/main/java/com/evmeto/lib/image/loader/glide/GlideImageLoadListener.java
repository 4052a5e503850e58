/*
 * Glide request callback that moves a DYImageView through three scale types: placeholder as soon
 * as it is built, then actual on success or failure when the load ends. On either outcome it also
 * calls the optional per-request OnLoadListener and the optional global ILoadObserver, passing the
 * view and URL. Both callbacks return false, so Glide still shows the loaded or error drawable
 * itself.
 */
package com.evmeto.lib.image.loader.glide;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.monitor.ILoadObserver;
import com.evmeto.lib.image.utils.Preconditions;
import com.evmeto.lib.image.view.DYImageView;

public class GlideImageLoadListener implements RequestListener {

    /**
     * Must be non-null; the constructor checks it and every callback reads its scale types.
     */
    private DYImageView imageView;
    private DYImageLoader.OnLoadListener loadListener;
    private ILoadObserver loadObserver;
    /**
     * Only passed to the observer, which may receive a label like "local resouce" instead of a
     * URL.
     */
    private String imageUrl;

    public GlideImageLoadListener(DYImageView imageView, DYImageLoader.OnLoadListener loadListener,
            ILoadObserver observer, String imageUrl) {
        Preconditions.checkNotNull(imageView);
        this.imageView = imageView;
        this.loadListener = loadListener;
        this.loadObserver = observer;
        this.imageUrl = imageUrl;
        // Runs in the constructor because the listener is created just before into(), so the
        // placeholder is drawn with its own scale type.
        applyPlaceHolderScaleType();
    }

    private void applyPlaceHolderScaleType() {
        ImageView.ScaleType scaleType = imageView.getPlaceHolderImageScaleType();
        // A null scale type means the view did not set one, so its current scale type stays; the
        // setter is skipped when nothing would change.
        if (scaleType != null && scaleType != imageView.getScaleType()) {
            imageView.setScaleType(scaleType);
        }
    }

    @Deprecated
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target,
            boolean isFirstResource) {
        // Switches to the failure scale type before the error drawable that Glide sets after this
        // returns false.
        ImageView.ScaleType scaleType = imageView.getFailureImageScaleType();
        if (scaleType != null && scaleType != imageView.getScaleType()) {
            imageView.setScaleType(scaleType);
        }
        if (loadListener != null) {
            loadListener.onFailure();
        }

        if (loadObserver != null) {
            // The observer gets the exception's message, or null when Glide supplied no exception.
            loadObserver.onFailure(imageView, imageUrl, e != null ? e.getMessage() : null);
        }
        // false lets Glide go on and put the error drawable into the target.
        return false;
    }

    @Deprecated
    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
            boolean isFirstResource) {
        // Switches to the actual scale type before Glide sets the loaded drawable.
        ImageView.ScaleType scaleType = imageView.getActualImageScaleType();
        if (scaleType != null && scaleType != imageView.getScaleType()) {
            imageView.setScaleType(scaleType);
        }
        if (loadListener != null) {
            loadListener.onSuccess();
        }
        if (loadObserver != null) {
            loadObserver.onSuccess(imageView, imageUrl);
        }
        // false lets Glide set the resource on the target and run the cross-fade transition.
        return false;
    }
}
