/*
 * Contract for a video-hosting view. Callers get its View, pass video dimensions and a layout
 * mode, read the window size and register a surface listener.
 */
package com.evmeto.sdk.player.listener;

import android.view.View;

import com.evmeto.sdk.player.Size;

public interface VideoViewWrapper2 {
    View getVideoView();

    void setVisible(boolean b);

    void setVideoSize(int videoWidth, int videoHeight);

    Size getWindowSize();

    void setOnSurfaceAvailableListener(OnSurfaceAvailableListener listener);


    void release();

    /**
     * 设置横竖屏
     */
    void setVideoLayout(int copyLayout);
}
