/*
 * A DYImageView subtype that ImageLoaderHelper.into takes as its target; it adds no behavior, and
 * each of its three constructors passes its arguments to the matching parent constructor.
 */
package com.evmeto.previewimage.imageload.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evmeto.lib.image.view.DYImageView;

/**
 * The image view ImageLoaderHelper loads into.
 */
public class ImageLoaderView extends DYImageView {

    public ImageLoaderView(Context context) {
        super(context);
    }

    public ImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
