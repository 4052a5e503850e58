/*
 * Process-wide facade over a single image loader backend. initialize builds an ImageConfig, using
 * defaults when none is given, then creates and initializes a FrescoImageLoader and stores it in
 * the static instance that getInstance returns. Each load, cache and bitmap call on the facade
 * forwards to that Loader, after dropping requests whose target view, options, URL or listener is
 * missing. The nested Loader interface is the contract the backend implements, and the two
 * listener interfaces carry load and bitmap results back to callers. initialize must run before
 * getInstance, which otherwise throws.
 */
package com.evmeto.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evmeto.lib.image.loader.fresco.FrescoImageLoader;
import com.evmeto.lib.image.utils.Preconditions;
import com.evmeto.lib.image.view.DYImageView;

public class DYImageLoader {

    /**
     * Null until the first initialize call; each later call replaces the facade and its backend.
     */
    private static DYImageLoader instance;

    /**
     * Backend that every public method delegates to, fixed for the life of this facade.
     */
    private Loader loader;

    private DYImageLoader(Loader loader) {
        this.loader = loader;
    }

    /**
     * Same as initializeWithDefaults: both pass a default-built config, giving priority -1, a
     * fresh OkHttpClient and a LogObserver built with no ImageLog.
     */
    public static void initialize(@NonNull Context context) {
        initialize(context, new ImageConfig.Builder().build());
    }

    public static void initializeWithDefaults(@NonNull Context context) {
        initialize(context, new ImageConfig.Builder().build());
    }

    /**
     * @description ImageLoader must initialize with the config.
     */
    public  static void initialize(@NonNull Context context, @NonNull ImageConfig config) {
        Preconditions.checkNotNull(context);
        // The backend is always Fresco here, and its initialize is called before the instance is
        // published on the next line.
        Loader loader = new FrescoImageLoader();
        loader.initialize(context, config);
        instance = new DYImageLoader(loader);
    }

    /**
     * @description obtain an instance of {@link DYImageLoader}
     */
    public static DYImageLoader getInstance() {
        // Fails fast with a RuntimeException when no initialize call has run yet.
        if (instance == null)
            throw new RuntimeException("ImageLoader has not been initialized !");
        return instance;
    }

    /**
     *
     * @param options showing image and others options
     */
    public void load(@NonNull DYImageOption options) {
        // Null options are ignored, so nothing loads and no callback fires.
        if (options != null) {
            loader.load(options);
        }
    }

    /**
     * Each view-based overload below skips the call when the target view is null, so a null view
     * also yields no listener callback.
     */
    public void loadResource(Context context, DYImageView callImageView, @NonNull Integer resourcePath){
        if (callImageView != null) {
            loader.loadResource(context, callImageView, resourcePath);
        }
    }

    public void loadUrl(Context context, DYImageView callImageView, String photoUrl){
        if (callImageView != null) {
            loader.loadUrl(context, callImageView, photoUrl);
        }
    }

    public void loadUrl(Context context, DYImageView callImageView, String photoUrl, OnLoadListener listener){
        if (callImageView != null) {
            loader.loadUrl(context, callImageView, photoUrl, listener);
        }
    }

    /**
     * Takes the radius before the URL but passes it after the URL to the backend; in the Fresco
     * backend a radius of 0 means no blur.
     */
    public void loadUrlWithBlur(Context context, DYImageView callImageView, int blurRadius, String photoUrl){
        if (callImageView != null) {
            loader.loadUrlWithBlur(context, callImageView, photoUrl, blurRadius);
        }
    }

    public void loadGif(Context context, DYImageView callImageView, String photoUrl){
        if (callImageView != null) {
            loader.loadGif(context, callImageView, photoUrl);
        }
    }

    public void loadResource(Context context, ImageView imageView, @DrawableRes @Nullable @RawRes Integer resId){
        if (imageView != null) {
            loader.loadResource(context, imageView, resId);
        }
    }

    public void loadUrl(Context context, ImageView imageView, String photoUrl){
        if (imageView != null) {
            loader.loadUrl(context, imageView, photoUrl);
        }
    }

    /**
     * The Fresco backend's cancelView has an empty body, so no request is cancelled.
     */
    @Deprecated
    public void cancelView(View view){
        loader.cancelView(view);
    }

    public void clearCache(){
        loader.clearCache();
    }

    /**
     * A null or empty URL or a null listener returns at once, so the listener gets neither
     * complete nor error.
     */
    public void loadBitmap(Context context, String imgUrl, OnBitmapListener listener){
        if (TextUtils.isEmpty(imgUrl) || listener == null) {
            return;
        }
        loader.loadBitmap(context, imgUrl, listener);
    }

    public void loadBitmap(Context context, String imgUrl, int blurRadius, OnBitmapListener listener){
        if (TextUtils.isEmpty(imgUrl) || listener == null) {
            return;
        }
        loader.loadBitmap(context, imgUrl, blurRadius, listener);
    }

    /**
     * The Fresco backend reports the on-disk byte total of its image_cache directory, or 0 if
     * reading it fails.
     */
    public long getCacheSize(){
        return loader.getCacheSize();
    }


    /**
     * <p>
     * handle the image loader {@link DYImageLoader.Loader} behaviors
     * </p>
     */
    public interface Loader {

        /**
         * Initializes the loader with the specified configuration.
         * This method must be called before any other call.
         */
        void initialize(Context context, @NonNull ImageConfig config);


        /**
         * Initializes the loader with the specified configuration.
         * This method must be called before any other call.
         */
        void initializeWithoutFresco(Context context, @NonNull ImageConfig config);

        /**
         * load view image
         *
         * @param options showing image and others options
         */
        void load(DYImageOption options);

        void loadResource(Context context, DYImageView callImageView, @NonNull Integer resourcePath);

        void loadUrl(Context context, DYImageView callImageView, String photoUrl);

        void loadUrlWithBlur(Context context, DYImageView callImageView, String photoUrl, int blurRadius);

        void loadUrl(Context context, DYImageView callImageView, String photoUrl, OnLoadListener listener);

        void loadGif(Context context, DYImageView callImageView, String photoUrl);

        void loadResource(Context context, ImageView imageView, @DrawableRes @NonNull @RawRes Integer resId);

        void loadUrl(Context context, ImageView imageView, String photoUrl);

        void cancelView(View view);

        void clearCache();

        void loadBitmap(Context context, String imgUrl, OnBitmapListener listener);

        void loadBitmap(Context context, String imgUrl, int blurRadius, OnBitmapListener listener);

        long getCacheSize();

    }

    /**
     * 图片加载监听
     */
    public interface OnLoadListener{

        void onSuccess();

        void onFailure();
    }

    public interface OnBitmapListener{

        /**
         * The Fresco backend calls complete before onBitmap on success and after error on failure.
         */
        void complete();

        void error();

        /**
         * The bitmap may be null; a non-null one from the Fresco backend is a mutable ARGB_8888
         * copy that the receiver owns.
         */
        void onBitmap(Bitmap bitmap);
    }




}
