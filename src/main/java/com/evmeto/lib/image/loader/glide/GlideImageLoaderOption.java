/*
 * Builds and starts a Glide request from a DYImageOption, reusing the owning GlideImageLoader's
 * helpers so request-manager choice, placeholders, Referer handling and cross-fade match its other
 * load paths. applyOption layers placeholders, then resize, then blur onto one RequestOptions. It
 * then picks a URL or resource source and loads into the option's view with a listener that
 * carries the loader's observer. The private methods only forward to the loader.
 */
package com.evmeto.lib.image.loader.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evmeto.lib.image.DYImageOption;
import com.evmeto.lib.image.loader.glide.blur.BlurTransformation;
import com.evmeto.lib.image.view.DYImageView;

class GlideImageLoaderOption {

    @NonNull
    private GlideImageLoader loader;

    GlideImageLoaderOption(@NonNull GlideImageLoader loader) {
        this.loader = loader;
    }

    void applyOption(DYImageOption imageOption) {
        DYImageView imageView = imageOption.getImageView();
        // Without a view, or when no RequestManager is available, the option is dropped and no
        // listener or observer is called.
        if (imageView != null) {
            RequestManager requestManager = getRequestManager(imageView.getContext());
            if (requestManager != null) {
                RequestOptions options = toRequestOptions(new RequestOptions(), imageView);
                // request size
                DYImageOption.ReSizeParams reSizeParams = imageOption.getReSizeParams();
                if (reSizeParams != null) {
                    // Asks for exactly this width and height instead of the target view's measured
                    // size.
                    options = options.override(reSizeParams.width, reSizeParams.height);
                }
                // blur
                DYImageOption.BlurParams blurParams = imageOption.getBlurParams();
                if (blurParams != null) {
                    // Unlike buildOptions, this path passes sampling to the blur and never
                    // switches local URIs to NONE or disallows hardware bitmaps.
                    options =
                            options
                                    .transform(new BlurTransformation(blurParams.radius, blurParams.sampling))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL);
                }
                // url
                RequestBuilder builder = requestManager.asDrawable();
                String imageUrl = imageOption.getUrl();
                // A non-empty URL wins over a resource; the URL is not normalized here, but only
                // non-empty strings reach applySource.
                if (!TextUtils.isEmpty(imageUrl)) {
                    builder = applySource(builder, imageUrl);
                } else if (imageOption.getResource() != null){
                    builder = builder.load(imageOption.getResource());
                }

                builder = applyCrossFade(builder, imageView);
                builder.apply(options).listener(
                        new GlideImageLoadListener(
                                imageView,
                                null,
                                loader.loadObserver,
                                imageUrl
                        )
                ).into(imageView);
            }
        }
    }

    private RequestOptions toRequestOptions(RequestOptions options, DYImageView imageView) {
        return loader.applyPlaceholder(options, imageView);
    }

    private RequestManager getRequestManager(Context context) {
        return loader.getRequestManager(context);
    }

    private RequestBuilder applySource(RequestBuilder builder, String imageUrl) {
        return loader.applySource(builder, imageUrl);
    }

    private RequestBuilder applyCrossFade(RequestBuilder builder, DYImageView imageView) {
        return loader.applyCrossFade(builder, imageView);
    }
}
