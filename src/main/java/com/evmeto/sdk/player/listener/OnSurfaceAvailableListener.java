/*
 * Callback contract for the surface lifecycle. A render view reports when its SurfaceTexture,
 * SurfaceHolder or plain Surface becomes available, and when a texture or holder surface is
 * destroyed; the plain Surface has no destroy callback.
 */
package com.evmeto.sdk.player.listener;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Surface生命周期回调
 */
public interface OnSurfaceAvailableListener {

    /**
     * 当设置为纹理模式时回调
     */
    void onSurfaceTextureAvailable(SurfaceTexture evContext);

    /**
     * 当设置为纹理模式时回调(销毁)
     */
    void onSurfaceTextureDestroyed(SurfaceTexture evContext);

    /**
     * 当设置为SurfaceView模式时回调
     */
    void onSurfaceHolderAvailable(SurfaceHolder evContext);

    void onSurfaceAvailable(Surface surface);

    /**
     * 当设置为SurfaceView模式时回调(销毁)
     */
    void onSurfaceHolderDestroyed(SurfaceHolder evContext);


}
