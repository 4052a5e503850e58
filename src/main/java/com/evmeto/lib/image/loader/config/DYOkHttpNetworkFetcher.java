package com.evmeto.lib.image.loader.config;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;

import okhttp3.OkHttpClient;

/**
 * Fresco network fetcher for the image loader: downloads through the OkHttpClient from ImageConfig,
 * with OkHttp's dispatcher executor also used to cancel calls off the main thread.
 */
public class DYOkHttpNetworkFetcher extends OkHttpNetworkFetcher {

    public DYOkHttpNetworkFetcher(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }
}
