/*
 * Decodes one image into a single bitmap, sub-sampled by a power of two to fit MAX_DECODE_SIDE,
 * and draws it through a matrix built from scale, sampleSize and vTranslate. Pinch and double tap
 * change scale through zoomTo, and drags move vTranslate; both then pass through fitBounds, which
 * centers the image on an axis where it fits and otherwise keeps an edge from showing a gap.
 * setImage must run before anything is drawn, and its state sets the start scale, which is also
 * the lowest zoom allowed.
 */
package com.evmeto.previewimage.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.evmeto.previewimage.subscaleview.decoder.ImageDecoder;

import java.io.InputStream;

/**
 * The app's zoomable image view: shows a (down-sampled) file image at a scale of its source
 * pixels, zooms by pinch and double tap between the start scale and the max scale, and pans
 * while zoomed. Taps and long presses go to the view's click and long-click listeners.
 */
public class SubsamplingScaleImageView extends View {

    /**
     * Largest decoded side; bigger sources are sub-sampled by a power of two.
     */
    private static final int MAX_DECODE_SIDE = 2048;

    /**
     * Its decode also writes this view's sampleSize, so it is tied to this instance.
     */
    private final ImageDecoder decoder = new SkiaImageDecoder();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    /**
     * Source pixels per bitmap pixel, so the bitmap width times sampleSize is the source width.
     */
    private int sampleSize = 1;
    /**
     * View pixels per source pixel.
     */
    private float scale = 1f;
    /**
     * The start scale from setImage: zoomTo never goes below it, and a scale within 0.01 of it
     * counts as not zoomed.
     */
    private float originScale = 1f;
    private float maxScale = 2f;
    private float doubleTapZoomScale = 1f;
    /**
     * View position of the source's top-left corner.
     */
    private final PointF vTranslate = new PointF();
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the detector see the taps, scrolls and long press that
                // follow.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                boolean zoomedIn = Math.abs(scale - originScale) >= 0.01f;
                // When zoomed, a double tap goes back to the start scale; otherwise it goes to
                // doubleTapZoomScale capped at maxScale, and a value below the start scale is
                // raised to it by zoomTo, so nothing changes.
                zoomTo(zoomedIn ? originScale : Math.min(doubleTapZoomScale, maxScale), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old position minus the new one, so it is subtracted for the
                // image to follow the finger.
                vTranslate.offset(-distanceX, -distanceY);
                fitBounds();
                invalidate();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the current scale: 1.5 with a factor of 1.1 asks for
                // 1.65.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setImage(ImageSource imageSource, ImageViewState state) {
        // Frees the old bitmap and resets sampleSize before the decoder sets it for the new one.
        recycle();
        try {
            bitmap = decoder.decode(getContext(), imageSource.getUri());
        } catch (Exception e) {
            // Any decode failure leaves no bitmap, so isReady is false and onDraw draws nothing.
            bitmap = null;
        }
        originScale = state != null ? state.getScale() : 1f;
        scale = originScale;
        if (state != null) {
            // The saved point goes to the view's top-left corner: a scale of 2 and a point of
            // (100, 50) give vTranslate (-200, -100).
            vTranslate.set(-state.getCenter().x * scale, -state.getCenter().y * scale);
        } else {
            vTranslate.set(0, 0);
        }
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    public float getmOriginScale() {
        return originScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setDoubleTapZoomScale(float doubleTapZoomScale) {
        this.doubleTapZoomScale = doubleTapZoomScale;
    }

    public boolean isReady() {
        return bitmap != null;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        sampleSize = 1;
    }

    /**
     * Scales around a view point, kept between the start scale and the max scale.
     */
    private void zoomTo(float newScale, float focusX, float focusY) {
        // With a start scale of 1 and a max of 2, a request for 3 becomes 2 and a request for 0.5
        // becomes 1.
        newScale = Math.max(originScale, Math.min(maxScale, newScale));
        float ratio = newScale / scale;
        // Keeps the source point under the focus fixed: from scale 1 and translate (0, 0), zooming
        // to 2 at (100, 100) gives translate (-100, -100).
        vTranslate.set(focusX - (focusX - vTranslate.x) * ratio, focusY - (focusY - vTranslate.y) * ratio);
        scale = newScale;
        fitBounds();
        invalidate();
    }

    private void fitBounds() {
        if (bitmap == null) {
            return;
        }
        // The drawn size in view pixels.
        float width = bitmap.getWidth() * sampleSize * scale;
        float height = bitmap.getHeight() * sampleSize * scale;
        // A 3000 px wide image in a 1080 px view keeps x within [-1920, 0]; an 800 px wide one is
        // centered at x 140.
        vTranslate.x = width <= getWidth() ? (getWidth() - width) / 2 : Math.max(getWidth() - width, Math.min(0, vTranslate.x));
        vTranslate.y = height <= getHeight() ? (getHeight() - height) / 2 : Math.max(getHeight() - height, Math.min(0, vTranslate.y));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-applies the bounds for the new size, since centering depends on it.
        fitBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a scroll can act within one gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the parents (pager, exit gesture) leave the drag to the image.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(Math.abs(scale - originScale) >= 0.01f);
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        matrix.reset();
        // Scaling by scale times sampleSize maps bitmap pixels back to source size and then to
        // view size; the translate comes after, in view pixels.
        matrix.postScale(scale * sampleSize, scale * sampleSize);
        matrix.postTranslate(vTranslate.x, vTranslate.y);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Decodes the whole image with the platform decoder, sub-sampled to MAX_DECODE_SIDE.
     */
    private class SkiaImageDecoder implements ImageDecoder {
        @Override
        public Bitmap decode(Context context, Uri uri) throws Exception {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only pass reads the size; its stream is closed and a new one is opened for
            // the pixel pass.
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) in.close();
            }
            int sample = 1;
            // For a long side of 5000, both 5000 and 2500 are over 2048 but 1250 is not, so the
            // sample is 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            try {
                Bitmap result = BitmapFactory.decodeStream(in, null, options);
                // The outer sampleSize is set only when decodeStream returns without throwing.
                sampleSize = sample;
                return result;
            } finally {
                if (in != null) in.close();
            }
        }
    }
}
