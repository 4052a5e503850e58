/*
 * Stand-in for com.bumptech.glide.integration.webp.decoder.WebpDrawable from the GlideWebpDecoder
 * integration (com.zlc.glide:webpdecoder 1.6.4.9.0, the build for Glide 4.9), which is not on Maven
 * Central. Without that library no decoder produces this type; it is kept as the resource class that
 * GlideImageLoader registers a WebpDrawableTransformation for. It draws one still frame: the first
 * frame, or the transformed frame once WebpDrawableTransformation has set it.
 */
package com.bumptech.glide.integration.webp.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Transformation;

public class WebpDrawable extends Drawable {

    private final Bitmap firstFrame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Transformation<Bitmap> frameTransformation;
    private Bitmap transformedFrame;

    public WebpDrawable(Bitmap firstFrame) {
        this.firstFrame = firstFrame;
    }

    public Bitmap getFirstFrame() {
        return firstFrame;
    }

    /**
     * Sets the transformation applied to frames and the first frame after it was applied; the
     * latter is what this drawable draws from then on.
     */
    public void setFrameTransformation(Transformation<Bitmap> frameTransformation, Bitmap transformedFrame) {
        this.frameTransformation = frameTransformation;
        this.transformedFrame = transformedFrame;
    }

    private Bitmap currentFrame() {
        return transformedFrame != null ? transformedFrame : firstFrame;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap frame = currentFrame();
        if (frame != null && !frame.isRecycled()) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Bitmap frame = currentFrame();
        return frame != null ? frame.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        Bitmap frame = currentFrame();
        return frame != null ? frame.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
