/*
 * No-op implementation of every OnSurfaceAvailableListener callback. A subclass overrides only the
 * surface events it needs, and each body here is empty and ignores its argument.
 */
package com.evmeto.sdk.player.listener;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Surface生命周期实现层，使用的时候，可继承该类后，根据需求覆盖相应的接口
 */
public class BaseSurfaceAvailableListener implements OnSurfaceAvailableListener {

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture evContext) {

    }

    @Override
    public void onSurfaceTextureDestroyed(SurfaceTexture evContext) {

    }

    @Override
    public void onSurfaceHolderAvailable(SurfaceHolder evContext) {

    }

    @Override
    public void onSurfaceAvailable(Surface surface) {

    }

    @Override
    public void onSurfaceHolderDestroyed(SurfaceHolder evContext) {

    }

}
