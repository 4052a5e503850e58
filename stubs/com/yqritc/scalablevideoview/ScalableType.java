// Stands in for com.yqritc:android-scalablevideoview 1.0.4 (not served by Maven Central): the
// ways a video is fitted into its view.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    NONE, FIT_XY, FIT_CENTER, LEFT_TOP, CENTER_CROP
}
