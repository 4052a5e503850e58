// Stands in for com.yqritc:android-scalablevideoview 1.0.4 (not served by Maven Central): the
// matrix that fits a video of one size into a view of another, for a ScalableType.
package com.yqritc.scalablevideoview;

import android.graphics.Matrix;

public class ScaleManager {
    private final Size viewSize;
    private final Size videoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        this.viewSize = viewSize;
        this.videoSize = videoSize;
    }

    /** The view stretches the video to its own size; this matrix maps that back to the type. */
    public Matrix getScaleMatrix(ScalableType type) {
        float vw = viewSize.getWidth(), vh = viewSize.getHeight();
        float sx = videoSize.getWidth() / vw, sy = videoSize.getHeight() / vh;
        Matrix matrix = new Matrix();
        switch (type) {
            case FIT_XY:
                return matrix;
            case NONE:
            case LEFT_TOP:
                matrix.setScale(sx, sy, 0, 0);
                return matrix;
            case FIT_CENTER: {
                float s = Math.min(1 / sx, 1 / sy);
                matrix.setScale(sx * s, sy * s, vw / 2, vh / 2);
                return matrix;
            }
            case CENTER_CROP: {
                float s = Math.max(1 / sx, 1 / sy);
                matrix.setScale(sx * s, sy * s, vw / 2, vh / 2);
                return matrix;
            }
            default:
                return null;
        }
    }
}
