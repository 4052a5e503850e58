package com.evmeto.previewimage.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes regions of an image.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder for the given image.
     *
     * @param context Context.
     * @param uri     URI of the image.
     * @return Dimensions of the image.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size.
     *
     * @param sRect      Region to decode.
     * @param sampleSize Sample size for subsampling.
     * @return Bitmap of the requested region.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * @return true if the decoder is ready to decode regions.
     */
    boolean isReady();

    void recycle();

}
