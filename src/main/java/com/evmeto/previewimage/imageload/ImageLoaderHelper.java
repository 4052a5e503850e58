/*
 * Collects a url and an optional target size on a fresh helper for each with call, then hands both
 * to DYImageLoader as one request when into is called.
 */
package com.evmeto.previewimage.imageload;

import android.app.Application;
import android.content.Context;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.DYImageOption;
import com.evmeto.previewimage.imageload.view.ImageLoaderView;

/**
 * A short builder over DYImageLoader: with(context).load(url).resize(w, h).into(view).
 */
public class ImageLoaderHelper {

    private String url;
    /**
     * width and height stay 0 unless resize is called, which into treats as no resize.
     */
    private int width;
    private int height;

    private ImageLoaderHelper() {
    }

    /**
     * Makes sure the app's image loader is set up.
     */
    public static void init(Application application) {
        try {
            // initialize runs only when getInstance throws a RuntimeException.
            DYImageLoader.getInstance();
        } catch (RuntimeException notInitialized) {
            DYImageLoader.initialize(application);
        }
    }

    public static ImageLoaderHelper with(Context context) {
        // The context is not used; each call returns a new helper, so the settings of one load
        // never carry into another.
        return new ImageLoaderHelper();
    }

    public ImageLoaderHelper load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoaderHelper resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public void into(ImageLoaderView view) {
        DYImageOption.Builder builder = new DYImageOption.Builder(view, url);
        // A resize is sent only when both sides are positive, so resize(0, 200) loads at the
        // loader's default size.
        if (width > 0 && height > 0) {
            builder.resize(width, height);
        }
        DYImageLoader.getInstance().load(builder.build());
    }
}
