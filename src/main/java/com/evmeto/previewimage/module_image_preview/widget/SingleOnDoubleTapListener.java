/*
 * Routes tap gestures to a PhotoViewAttacher: a single tap becomes a photo-tap or view-tap event,
 * and a double tap steps the zoom level. The attacher can be swapped through setAttacher, and with
 * a null attacher every callback does nothing.
 */
package com.evmeto.previewimage.module_image_preview.widget;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evmeto.scaleview.PhotoViewAttacher;

public class SingleOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher attacher;

    public SingleOnDoubleTapListener(PhotoViewAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(PhotoViewAttacher newAttacher) {
        attacher = newAttacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        if (attacher != null) {
            final ImageView imageView = attacher.getImageView();
            if (attacher.getOnPhotoTapListener() != null) {
                final RectF displayRect = attacher
                        .getDisplayRect();
                if (null != displayRect) {
                    final float x = e.getX(), y = e.getY();

                    // Check to see if the user tapped on the photo
                    if (displayRect.contains(x, y)) {

                        // Example: display rect left 100 and width 200 with a tap at x 150 gives
                        // (150-100)/200 = 0.25.
                        float xResult = (x - displayRect.left)
                                / displayRect.width();
                        float yResult = (y - displayRect.top)
                                / displayRect.height();

                        attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                        return true;
                    }
                }
            }
            if (attacher.getOnViewTapListener() != null) {
                attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
            }
        }

        // Returns false even when the view-tap listener was called.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null) {
            return false;
        }
        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();
            // Any scale below maximum zooms to maximum at the tap point, and maximum or above
            // returns to minimum. Example with min 1, medium 1.75 and max 3: scale 1 goes to 3, 2
            // goes to 3, and 3 goes to 1, each animated.
            if (scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x,
                        y, true);
            } else if (scale >= attacher.getMediumScale()
                    && scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x,
                        y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(),
                        x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Ignored, the current scale is kept
        }
        // The double tap is reported as handled even when the scale change throws and is skipped.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Intermediate events of the double tap are left unhandled.
        return false;
    }
}
