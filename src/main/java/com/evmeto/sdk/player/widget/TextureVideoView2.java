/*
 * Displays video on a TextureView and keeps one SurfaceTexture alive while the view's surface is
 * destroyed and recreated. The first texture the view receives is stored; when a new one arrives
 * later, the stored one is put back with setSurfaceTexture, and the listener is always handed the
 * stored texture. onSurfaceTextureDestroyed returns releaseOnDestroy, so the texture is kept by
 * default and is released, cleared and reported only after setReleaseOnDestroy(true). Sizing
 * follows the same layout modes as the SurfaceView variant but does not fix a buffer size.
 */
package com.evmeto.sdk.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.evmeto.sdk.player.Size;
import com.evmeto.sdk.player.listener.OnSurfaceAvailableListener;
import com.evmeto.sdk.player.listener.VideoViewWrapper2;
import com.orhanobut.logger.MasterLog;

import java.util.Locale;

public class TextureVideoView2 extends TextureView
        implements TextureView.SurfaceTextureListener, VideoViewWrapper2 {

    private static final String logTag = TextureVideoView2.class.getName();

    private OnSurfaceAvailableListener surfaceListener;
    /**
     * The retained texture; it survives destroy callbacks unless releaseOnDestroy was true at that
     * moment.
     */
    private SurfaceTexture texture;
    /**
     * One-shot flag, reset to false by the destroy callback that acts on it.
     */
    private boolean releaseOnDestroy;

    private int videoWidth, videoHeight;
    private int layoutMode = 0;
    /**
     * The previous measured size, kept only for the onMeasure log.
     */
    private int measuredWidth, measuredHeight;


    public TextureVideoView2(Context context) {
        this(context, null);
    }

    public TextureVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering here lets the view report every texture from the first one onward.
        setSurfaceTextureListener(this);
    }

    @Override
    public void setOnSurfaceAvailableListener(OnSurfaceAvailableListener listener) {
        surfaceListener = listener;
    }

    @Override
    public void release() {
        // Hands the retained texture to the listener once more; with no texture or no listener it
        // does nothing.
        if (texture != null && surfaceListener != null) {
            surfaceListener.onSurfaceTextureAvailable(texture);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        this.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Size getWindowSize() {
        return new Size(getWidth(), getHeight());
    }

    @Override
    public View getVideoView() {
        return this;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Skips the call when the view already holds this texture.
        if (getSurfaceTexture() != surfaceTexture) {
            super.setSurfaceTexture(surfaceTexture);
        }
    }

    // ==========================================================================
    // TextureView.SurfaceTextureListener
    // ==========================================================================
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first callback stores the texture. A later one carries a fresh texture after the old
        // surface was destroyed without release, so the retained one is attached in its place and
        // the fresh one is not stored.
        if (texture == null) {
            texture = surfaceTexture;
        } else {
            setSurfaceTexture(texture);
        }
        if (surfaceListener != null) {
            // The listener always receives the retained texture, not a newly offered one.
            surfaceListener.onSurfaceTextureAvailable(texture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells TextureView not to release the texture, which is what allows
        // reattaching it later; returning true lets the view release it.
        boolean res = releaseOnDestroy;
        if (releaseOnDestroy) {
            if (surfaceListener != null) {
                // The listener receives null here, not the destroyed texture.
                surfaceListener.onSurfaceTextureDestroyed((SurfaceTexture) null);
            }
            // Clearing the field makes the next available callback store a fresh texture.
            texture = null;
            releaseOnDestroy = false;
        }
        return res;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    // ==========================================================================
    // VideoViewWrapper
    // ==========================================================================

    public void setReleaseOnDestroy(boolean res) {
        // Affects only the next destroy callback.
        releaseOnDestroy = res;
    }


    @Override
    public void setVideoLayout(int layout) {
        layoutMode = layout;
        requestLayout();
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These defaults are used only by the default branch below.
        int defaultWidth = getDefaultSize(videoWidth, widthMeasureSpec);
        int defaultHeight = getDefaultSize(videoHeight, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float parentRatio = (float) width / height;

        if (videoWidth > 0 && videoHeight > 0) {
            float videoRatio = (float) videoWidth / videoHeight;
            switch (layoutMode) {
                case 0://原始
                    // A 1280x720 video (1.78) in a 1920x1200 parent (1.6) takes the else branch
                    // and gets height 1920/1.78 = 1080.
                    if (parentRatio >= videoRatio) {
                        width = (int) ((float) height * videoRatio);
                    } else {
                        height = (int) ((float) width / videoRatio);
                    }
                    break;
                case 1://16:9
                    // Ignores the video ratio: a 1920x1200 parent gets height 1920*9/16 = 1080.
                    if (width > height) {
                        height = width * 9 / 16;
                    } else {
                        width = height * 9 / 16;
                    }
                    break;
                case 2://4:3
                    if (width > height) {
                        // A 1920x1200 parent gets height 1920*3/4 = 1440, taller than the parent.
                        height = width * 3 / 4;
                    } else {
                        width = height * 3 / 4;
                    }
                    break;
                case 3://铺满全屏
                    break;
                case 4://最佳适应，可能裁剪
                    // A 1280x720 video in a 1920x1200 parent (1.6 < 1.78) gets width 1200*1.78 =
                    // 2133, overflowing horizontally so it is cropped.
                    if (videoRatio > 1) {
                        if (parentRatio >= videoRatio) {
                            height = (int) ((float) width / videoRatio);
                        } else {
                            width = (int) ((float) height * videoRatio);
                        }
                    } else {
                        height = (int) ((float) width / videoRatio);
                    }
                    break;
                case 5://横屏视频或窗口比例在9:16到3:4之间时按宽度适配，否则按高度适配
                    // Landscape videos always fit the width; portrait ones fit the width only for
                    // parent ratios from 0.5625 (9:16) to 0.75 (3:4).
                    if (videoRatio > 1) {
                        height = (int) ((float) width / videoRatio);
                    } else if (parentRatio <= 0.75f && parentRatio >= 0.5625f) {
                        height = (int) ((float) width / videoRatio);
                    } else {
                        width = (int) ((float) height * videoRatio);
                    }
                    break;
                case 6://宽优先
                    height = (int) ((float) width / videoRatio);
                    break;
                default:
                    height = defaultHeight;
                    width = defaultWidth;
                    break;
            }
        }
        // Logs the new size beside the previous one before the fields below overwrite it.
        MasterLog.g(logTag, String.format(Locale.getDefault(),
                "onMeasure: (%dx%d);  (%dx%d)",
                width, height, measuredWidth, measuredHeight));
        setMeasuredDimension(width, height);
        measuredWidth = width;
        measuredHeight = height;
    }
}
