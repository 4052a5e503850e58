/*
 * Contract for loading an image, given original and secondary URIs and a target size, into a
 * BigImageView while reporting request events to a listener.
 */
package com.evmeto.previewimage.module_image_preview.module;

import android.content.Context;

import com.evmeto.previewimage.subscaleview.BigImageView;

interface BaseImageLoaderStrategy{

    public void load(Context context, String originUri, String uri, int width, int height, BigImageView imageView, OnRequestListener listener);


}
