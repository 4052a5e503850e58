package com.evmeto.lib.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap encoding.
 */
public class DYBitmapUtils {

    private static final int MAX_BYTES = 1024 * 1024;

    private DYBitmapUtils() {
    }

    /**
     * The bitmap as JPEG, lowering the quality in steps of 10 from 100 until it fits in 1 MB (or
     * reaches 10).
     */
    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out;
    }
}
