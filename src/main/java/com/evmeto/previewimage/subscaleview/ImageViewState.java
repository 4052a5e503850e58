/*
 * Holds a saved scale and source point for SubsamplingScaleImageView.setImage, which places that
 * point at the view's top-left corner. The point is kept as two floats, and getCenter returns a
 * new PointF on each call.
 */
package com.evmeto.previewimage.subscaleview;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Scale, top-left source point and orientation to restore a SubsamplingScaleImageView with.
 */
public class ImageViewState implements Serializable {

    private final float scale;
    private final float centerX;
    private final float centerY;
    private final int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }
}
