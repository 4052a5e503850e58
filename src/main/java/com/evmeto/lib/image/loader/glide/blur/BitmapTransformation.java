/*
 * Base for Glide bitmap transformations: it resolves the requested size, passes the bitmap and
 * Glide's bitmap pool to a subclass, and wraps any new bitmap in a pooled resource. Subclasses
 * supply the pixel work, the disk cache key and equals/hashCode, which Glide uses to match cached
 * results.
 */
package com.evmeto.lib.image.loader.glide.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;

public abstract class BitmapTransformation implements Transformation<Bitmap> {
    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        } else {
            BitmapPool pool = Glide.get(context).getBitmapPool();
            Bitmap toTransform = resource.get();
            // Integer.MIN_VALUE is Target.SIZE_ORIGINAL and is replaced by the source's own
            // dimension, so a 640x480 source with SIZE_ORIGINAL width gets targetWidth 640.
            int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
            int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
            Bitmap transformed = transformBitmap(context.getApplicationContext(), pool, toTransform, targetWidth, targetHeight);
            // If the subclass returned the same bitmap, the original resource comes back
            // untouched; otherwise the new bitmap is wrapped so it goes back to the pool when
            // released.
            boolean result = !toTransform.equals(transformed);
            return result ? BitmapResource.obtain(transformed, pool) : resource;
        }
    }

    @Override
    public abstract void updateDiskCacheKey(MessageDigest messageDigest);

    protected abstract Bitmap transformBitmap(@NonNull Context context, @NonNull BitmapPool bitmapPool, @NonNull Bitmap bitmap, int i, int i2);

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();
}
