/*
 * Implements the library's loader interface with Glide. Each view load first chooses a
 * RequestManager, then builds RequestOptions for blur, disk-cache policy and placeholders. It then
 * sets the source, adding a Referer header for remote URLs, adds an optional cross-fade, and loads
 * into the view with a GlideImageLoadListener attached. initialize must run first: it sets
 * appContext, the observer, and the GlideImageLoaderOption that load(DYImageOption) delegates to.
 * The public helpers applySource, applyPlaceholder, applyCrossFade and getRequestManager are
 * shared with GlideImageLoaderOption so both paths build requests the same way.
 */
package com.evmeto.lib.image.loader.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.DYImageOption;
import com.evmeto.lib.image.ImageConfig;
import com.evmeto.lib.image.loader.glide.blur.BlurTransformation;
import com.evmeto.lib.image.monitor.ILoadObserver;
import com.evmeto.lib.image.utils.FileUtils;
import com.evmeto.lib.image.utils.Preconditions;
import com.evmeto.lib.image.view.DYImageView;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class GlideImageLoader implements DYImageLoader.Loader {

    /**
     * Sent as the Referer header on every remote request built in applySource.
     */
    private static final String refererUrl = "https://api.cdn.example";
    /**
     * Zero means no blur; buildOptions adds a blur transform only for other values.
     */
    private static final int defaultBlur = 0;

    /**
     * Null until initialize runs, so clearCache, getCacheSize and the non-Activity branch of
     * getRequestManager need initialize to have run.
     */
    private Context appContext;
    /**
     * Package-private so GlideImageLoaderOption can pass it to its listeners.
     */
    ILoadObserver loadObserver;

    private GlideImageLoaderOption option;

    @Override
    public void initialize(Context context, @NonNull ImageConfig config) {
        appContext = context.getApplicationContext();
        loadObserver = config.getObserver();
        option = new GlideImageLoaderOption(this);
        // Creates the app cache directory if it is missing, so the disk cache and getCacheSize
        // have a folder to work with.
        if (!context.getApplicationContext().getCacheDir().exists()) {
            context.getApplicationContext().getCacheDir().mkdirs();
        }
    }

    @Override
    public void initializeWithoutFresco(Context context, @NonNull ImageConfig config) {

    }

    @Override
    public void cancelView(View view) {
        if (view != null) {
            // Cancels any pending request for the view and frees the resource it holds.
            Glide.with(view).clear(view);
        }
    }

    @Override
    public void clearCache() {
        // Memory must be cleared on the main thread, the disk cache off it.
        if (Preconditions.isMainThread()) {
            Glide.get(appContext).clearMemory();
            // A new thread is started on each call, and nothing reports when the disk clear
            // finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(appContext).clearDiskCache();
            // The memory clear is posted to the main looper, so it runs after this method returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearMemory();
                }
            });
        }
    }

    @Override
    public void load(DYImageOption option) {
        this.option.applyOption(option);
    }

    @Override
    public void loadResource(Context context, final DYImageView imageView,
            @Nullable Integer resId) {
        // Null when the Activity is finishing or Glide threw; then nothing loads and no listener
        // or observer is called.
        RequestManager requestManager = getRequestManager(context);
        if (requestManager != null) {
            // 展示占位图
            RequestOptions options = new RequestOptions();
            options = applyPlaceholder(options, imageView);
            // Loads the resource id straight away with no URL normalization, blur or disk-cache
            // change.
            RequestBuilder builder = requestManager.asDrawable().load(resId);
            builder = applyCrossFade(builder, imageView);
            builder.apply(options).listener(
                    new GlideImageLoadListener(imageView, null, loadObserver, "local resouce"))
                    .into(imageView);
        }
    }

    @Override
    public void loadUrl(Context context, final DYImageView imageView, String imageUrl) {
        // No blur and no per-request listener.
        loadUrlWithBlur(context, imageView, imageUrl, defaultBlur);
    }

    @Override
    public void loadUrl(Context context, DYImageView imageView,
            String imageUrl, DYImageLoader.OnLoadListener listener) {
        loadImage(context, imageView, imageUrl, defaultBlur, listener);
    }

    @Override
    public void loadUrlWithBlur(Context context, final DYImageView imageView, String imageUrl,
            int radius) {
        loadImage(context, imageView, imageUrl, radius, null);
    }

    @Override
    public void loadResource(Context context, ImageView imageView, @Nullable Integer resId) {
        // Unlike the DYImageView overload, this sets the image directly without Glide, so no
        // placeholder, transition or observer applies.
        if (!(imageView instanceof GifImageView)) {
            throw new IllegalArgumentException(
                    "ImageView's type must be pl.droidsonroids.gif.GifImageView this stage!");
        }
        if (resId != null) {
            ((GifImageView) imageView).setImageResource(resId);
        } else {
            // A null id clears the image.
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public void loadUrl(Context context, ImageView imageView, String imageUrl) {
        if (!(imageView instanceof DYImageView)) {
            throw new IllegalArgumentException(
                    "ImageView's type must be DYImageView this stage!");
        }
        loadUrl(context, (DYImageView) imageView, imageUrl);
    }

    @Override
    public void loadGif(Context context, DYImageView imageView,
            String imageUrl) {
        RequestManager requestManager = getRequestManager(context);
        if (requestManager != null) {
            // Must come before buildOptions and applySource, which call startsWith on the URL.
            imageUrl = normalizeUrl(imageUrl);
            RequestOptions options = buildOptions(defaultBlur, imageUrl);
            options = applyPlaceholder(options, imageView);
            RequestBuilder builder = requestManager.asDrawable();
            builder = applySource(builder, imageUrl);
            // optionalTransform applies only when the decoded resource is a WebpDrawable, so
            // animated WebP frames are fitted with CenterInside and other types load untouched.
            options = options.optionalTransform(
                    WebpDrawable.class,
                    new WebpDrawableTransformation(new CenterInside())
            );
            builder = applyCrossFade(builder, imageView);
            builder.apply(options).listener(
                    new GlideImageLoadListener(imageView, null, loadObserver, imageUrl)).into(
                    imageView);
        }
    }

    /**
     * Shared path for URL loads: options first, then placeholders, source, cross-fade and
     * listener. Placeholders come after buildOptions because it can return a fresh RequestOptions
     * object.
     */
    public void loadImage(Context context, final DYImageView imageView, String imageUrl, int radius,
            DYImageLoader.OnLoadListener listener) {
        RequestManager requestManager = getRequestManager(context);
        if (requestManager != null) {
            imageUrl = normalizeUrl(imageUrl);
            // For example, radius 25 gives a blurred result cached with ALL, while defaultBlur
            // leaves Glide's default caching.
            RequestOptions options = buildOptions(radius, imageUrl);
            options = applyPlaceholder(options, imageView);
            RequestBuilder builder = requestManager.asDrawable();
            builder = applySource(builder, imageUrl);
            builder = applyCrossFade(builder, imageView);
            builder.apply(options).listener(
                    new GlideImageLoadListener(imageView, listener, loadObserver, imageUrl)).into(
                    imageView);
        }
    }

    @Override
    public void loadBitmap(Context context, String imageUrl,
            final DYImageLoader.OnBitmapListener listener) {
        loadBitmap(context, imageUrl, defaultBlur, listener);
    }

    @Override
    public void loadBitmap(Context context, String imageUrl, int radius,
            final DYImageLoader.OnBitmapListener listener) {
        // The listener is used without a null check, so callers must supply one; no placeholder is
        // set because there is no view.
        RequestManager requestManager = getRequestManager(context);
        if (requestManager != null) {
            imageUrl = normalizeUrl(imageUrl);
            RequestOptions options = buildOptions(radius, imageUrl);
            RequestBuilder builder = requestManager.asBitmap();
            builder = applySource(builder, imageUrl);
            // SimpleTarget's no-argument constructor asks for the original size, so the bitmap is
            // not scaled to any view.
            builder.apply(options).into(
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(
                                @NonNull Bitmap resource,
                                @Nullable Transition<? super Bitmap> transition) {
                            listener.onBitmap(resource);
                            // complete follows both onBitmap and error, so callers can run their
                            // cleanup in one place.
                            listener.complete();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            listener.error();
                            listener.complete();
                        }
                    }
            );
        }
    }

    @Override
    public long getCacheSize() {
        // Sums the files in the image_cache folder under the app cache directory.
        return FileUtils.getFolderSize(new File(appContext.getCacheDir() + "/image_cache"));
    }

    public RequestBuilder applySource(RequestBuilder builder, String imageUrl) {
        if (isLocalUri(imageUrl)) {
            builder = builder.load(imageUrl);
        } else {
            builder = builder.load(
                    new GlideUrl(
                            imageUrl,
                            new LazyHeaders.Builder()
                                    .addHeader("Referer", refererUrl)
                                    .build()
                    )
            );
        }
        return builder;
    }

    private boolean isLocalUri(String imageUrl) {
        // The prefix check is case-sensitive, and a null URL throws, so callers must normalize or
        // check it first.
        return imageUrl.startsWith("file://") || imageUrl.startsWith("asset://");
    }

    /**
     * An Activity context ties requests to that Activity's lifecycle, and a finishing Activity
     * yields null. Any other context falls back to the application context, so those requests run
     * until the app ends. Exceptions from Glide.with, for example on a destroyed Activity, are
     * printed and give null.
     */
    public RequestManager getRequestManager(Context context) {
        RequestManager requestManager = null;
        try {
            requestManager =
                    context instanceof Activity
                            ? (((Activity) context).isFinishing() ? null : Glide.with(context))
                            : Glide.with(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestManager;
    }

    private String normalizeUrl(String url) {
        // Null or empty becomes a single space, so startsWith and the GlideUrl constructor get a
        // non-empty string; the load then fails and shows the error image.
        return TextUtils.isEmpty(url) ? " " : url;
    }

    private RequestOptions buildOptions(int blur, String imageUrl) {
        RequestOptions options = new RequestOptions();
        if (blur != defaultBlur) {
            // Replaces the whole options object with a blur transform and ALL disk caching.
            options = RequestOptions
                    .bitmapTransform(new BlurTransformation(blur))
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        if (isLocalUri(imageUrl)) {
            // Runs after the blur step so NONE wins for local files, even when they are blurred.
            options = options.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Keeps decoded bitmaps out of the hardware config, whose pixels cannot be read by
            // software.
            options = options.disallowHardwareConfig();
        }
        return options;
    }

    public RequestOptions applyPlaceholder(RequestOptions options, DYImageView imageView) {
        int placeholderLoadingImage = imageView.getPlaceholderImage();
        // Only positive resource ids are applied; zero or negative values leave the placeholder or
        // error image unset.
        if (placeholderLoadingImage > 0) {
            options = options.placeholder(placeholderLoadingImage);
        }
        int onFailureImageId = imageView.getFailureImage();
        if (onFailureImageId > 0) {
            options = options.error(onFailureImageId);
        }
        return options;
    }

    public RequestBuilder applyCrossFade(RequestBuilder builder, DYImageView imageView) {
        int fadeDuration = imageView.getFadeDuration();
        // fadeDuration only turns the fade on; the cross-fade always lasts 300 ms, so a value of
        // 1000 still fades for 300 ms. With cross-fade enabled the placeholder fades out while the
        // new drawable fades in.
        if (fadeDuration > 0) {
            builder = builder.transition(
                    DrawableTransitionOptions.with(
                            (TransitionFactory) new DrawableCrossFadeFactory.Builder(300)
                                    .setCrossFadeEnabled(true)
                                    .build()
                    )
            );
        }
        return builder;
    }
}
