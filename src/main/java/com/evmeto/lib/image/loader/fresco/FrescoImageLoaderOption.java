/*
 * Builds a Fresco image request from a DYImageOption's source, optional decode size and optional
 * blur, then installs it on the option's DYImageView through a new drawee controller. The view's
 * current controller is passed as the old one so Fresco can reuse it, and animated images start
 * playing on their own.
 */
package com.evmeto.lib.image.loader.fresco;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evmeto.lib.image.DYImageOption;
import com.evmeto.lib.image.loader.fresco.blur.BlurPostprocessor;
import com.evmeto.lib.image.view.DYImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Turns a DYImageOption into one Fresco request shown in its image view.
 */
class FrescoImageLoaderOption {

    void load(DYImageOption imageOption) {
        DYImageView imageView = imageOption.getImageView();
        if (imageView == null) {
            return;
        }
        // The view's context supplies both the package name for resource URIs and the blur
        // postprocessor's context.
        Context context = imageView.getContext();
        // A non-empty URL takes precedence over the resource, as in the Glide option.
        Uri uri = null;
        String url = imageOption.getUrl();
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(FrescoImageLoader.toUri(url));
        } else if (imageOption.getResource() != null) {
            uri = Uri.parse("res://" + context.getPackageName() + "/" + imageOption.getResource());
        }

        ImageRequest request = null;
        if (uri != null) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
            DYImageOption.ReSizeParams reSizeParams = imageOption.getReSizeParams();
            if (reSizeParams != null) {
                // Fresco then decodes at about this width and height instead of the image's full
                // size.
                builder.setResizeOptions(new ResizeOptions(reSizeParams.width, reSizeParams.height));
            }
            DYImageOption.BlurParams blurParams = imageOption.getBlurParams();
            if (blurParams != null) {
                // The blur runs on the decoded bitmap after any resize, and its radius and
                // sampling also key Fresco's cache.
                builder.setPostprocessor(
                        new BlurPostprocessor(context, blurParams.radius, blurParams.sampling));
            }
            request = builder.build();
        }
        // Without a source the controller has no request and the view keeps its placeholder.
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .setAutoPlayAnimations(true)
                .build());
    }
}
