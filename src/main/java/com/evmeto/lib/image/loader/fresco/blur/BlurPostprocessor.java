package com.evmeto.lib.image.loader.fresco.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Fresco postprocessor that blurs the decoded image. The source is drawn shrunk by the sampling
 * factor, blurred (RenderScript from API 18, {@link FastBlur} otherwise or when RenderScript
 * fails), then scaled back up into the destination bitmap.
 */
public class BlurPostprocessor extends BasePostprocessor {

    private static final int DEFAULT_DOWN_SAMPLING = 1;

    private final Context context;
    private final int radius;
    private final int sampling;

    public BlurPostprocessor(Context context, int radius) {
        this(context, radius, DEFAULT_DOWN_SAMPLING);
    }

    /**
     * @param sampling shrink factor before blurring, at least 1
     */
    public BlurPostprocessor(Context context, int radius, int sampling) {
        this.context = context.getApplicationContext();
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        int scaledWidth = Math.max(1, source.getWidth() / sampling);
        int scaledHeight = Math.max(1, source.getHeight() / sampling);

        Bitmap blurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurredBitmap);
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                blurredBitmap = RSBlur.blur(context, blurredBitmap, radius);
            } catch (RSRuntimeException e) {
                blurredBitmap = FastBlur.blur(blurredBitmap, radius, true);
            }
        } else {
            blurredBitmap = FastBlur.blur(blurredBitmap, radius, true);
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(blurredBitmap, dest.getWidth(), dest.getHeight(), true);
        if (scaledBitmap != blurredBitmap) {
            blurredBitmap.recycle();
        }
        super.process(dest, scaledBitmap);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Results are cached per radius and sampling, so the same image blurred differently is kept
     * apart.
     */
    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("radius=" + radius + ",sampling=" + sampling);
    }
}
