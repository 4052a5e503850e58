/*
 * Callback interface that receives the SurfaceTexture for video frames once it is ready.
 */
package com.evmeto.tribe.module.publish.view;

import android.graphics.SurfaceTexture;

/**
 * 视频录制画面的接口
 */
public interface IVideoSurface {

    void onSurfaceTextureReady(SurfaceTexture surfaceTexture);
}
