package com.evmeto.previewimage.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Decodes a whole image.
 */
public interface ImageDecoder {

    /**
     * Decode an image.
     *
     * @param context Context.
     * @param uri     URI of the image.
     * @return Decoded bitmap.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
