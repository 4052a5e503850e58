/*
 * Displays video on a SurfaceView and sizes itself to the video according to a layout mode. Holder
 * callbacks are forwarded to an OnSurfaceAvailableListener, and the current holder is kept between
 * surfaceCreated and surfaceDestroyed so release can act on it. setVideoSize and setVideoLayout
 * feed onMeasure, which combines the parent's measure spec with the video's aspect ratio to size
 * the view and also fixes the surface buffer to that size. setVideoSize does not request a layout
 * itself, so a new video size only takes effect on the next measure pass, such as the one
 * setVideoLayout triggers.
 */
package com.evmeto.sdk.player.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evmeto.sdk.player.Size;
import com.evmeto.sdk.player.listener.OnSurfaceAvailableListener;
import com.evmeto.sdk.player.listener.VideoViewWrapper2;
import com.orhanobut.logger.MasterLog;

public class SurfaceVideoView2 extends SurfaceView implements SurfaceHolder.Callback, VideoViewWrapper2 {
    private static final String logTag = SurfaceVideoView2.class.getName();

    private OnSurfaceAvailableListener surfaceListener;

    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private SurfaceHolder holder;

    private int videoWidth, videoHeight;
    /**
     * Selects a branch in onMeasure: 0 to 6 apply the rules there, and any other value falls back
     * to getDefaultSize.
     */
    private int layoutMode = 0;

    public SurfaceVideoView2(Context context) {
        this(context, null);
    }

    public SurfaceVideoView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceVideoView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The holder callbacks drive surfaceListener from here on; a listener set after a surface
        // already exists is not told about that surface.
        getHolder().addCallback(this);
    }

    @Override
    public void setOnSurfaceAvailableListener(OnSurfaceAvailableListener listener) {
        surfaceListener = listener;
    }

    @Override
    public void release() {
        // Switches the format to translucent and then to opaque, and only while a surface is held;
        // with no surface it does nothing.
        if (holder != null) {
            holder.setFormat(PixelFormat.TRANSLUCENT);
        }
        if (holder != null) {
            holder.setFormat(PixelFormat.OPAQUE);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        this.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Size getWindowSize() {
        // Reflects the last layout, so it is 0x0 before the view has been laid out.
        return new Size(getWidth(), getHeight());
    }

    @Override
    public View getVideoView() {
        return this;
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
    public void surfaceCreated(SurfaceHolder holder) {
        if (MasterLog.isEnabled()) {
            MasterLog.f(logTag, "surfaceCreated, holder: " + holder + " surface:" + holder.getSurface());
        }
        // Stored before notifying, so release already sees the holder if the listener calls it
        // from this callback.
        this.holder = holder;
        if (surfaceListener != null) {
            surfaceListener.onSurfaceHolderAvailable(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (MasterLog.isEnabled()) {
            MasterLog.f(logTag, "surfaceChanged, holder: "
                    + holder + " width: " + width + "  height:" + height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Logs unconditionally, unlike the other two callbacks, which check MasterLog.isEnabled
        // first.
        MasterLog.f(logTag, "surfaceDestroyed, holder: " + holder);
        // The listener is told before the field is cleared, while the surface is still valid for
        // the duration of this callback.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceHolderDestroyed(holder);
        }
        this.holder = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize gives the spec's size for AT_MOST and EXACTLY and the video size only for
        // UNSPECIFIED; these values are used only by the default branch.
        int defaultWidth = getDefaultSize(videoWidth, widthMeasureSpec);
        int defaultHeight = getDefaultSize(videoHeight, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When height is 0 the ratio is infinite, so case 0 takes its first branch and sets width
        // to 0.
        float parentRatio = (float) width / height;
        // Without a video size the parent's size is used unchanged.
        if (videoWidth > 0 && videoHeight > 0) {
            MasterLog.f(logTag, "SurfaceVideoView onMeasure width : " + defaultWidth + "  height :" + defaultHeight);
            float videoRatio = (float) videoWidth / videoHeight;
            switch (layoutMode) {
                case 0://原始
                    // Fits the whole video inside the parent. For example, a 1920x1080 video
                    // (ratio 1.78) in a 1080x1920 parent gives height 1080/1.78 = 607, and a portrait
                    // video is fitted the same way.
                    if (parentRatio >= videoRatio) {
                        width = (int) ((float) height * videoRatio);
                    } else {
                        height = (int) ((float) width / videoRatio);
                    }
                    break;
                case 1://16:9
                    // Ignores the video ratio and uses integer math: a 1920x1080 parent gets
                    // height 1920*9/16 = 1080, a 1080x1920 parent gets width 1080, and a 1080-wide
                    // landscape parent gets height 607 after truncation.
                    if (width > height) {
                        height = width * 9 / 16;
                    } else {
                        width = height * 9 / 16;
                    }
                    break;
                case 2://4:3
                    // A 1440x1080 parent gets height 1440*3/4 = 1080; a 1080x1920 parent gets
                    // width 1440, wider than the parent.
                    if (width > height) {
                        height = width * 3 / 4;
                    } else {
                        width = height * 3 / 4;
                    }
                    break;
                case 3://铺满全屏
                    // Keeps the parent size, so the video is stretched to it.
                    break;
                case 4://最佳适应，可能裁剪
                    // A landscape video covers the parent in both directions and the excess is
                    // cropped: 1920x1080 in a 2400x1080 parent gets height 2400/1.78 = 1350. A
                    // portrait video always matches the parent width, so 1080x1920 in 1080x2400
                    // gets height 1920.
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
                    // With a 720x1280 video (ratio 0.5625), a 1080x1920 parent (0.5625, inside the
                    // range) gets height 1080/0.5625 = 1920, while a 1080x2400 parent (0.45) gets
                    // width 2400*0.5625 = 1350.
                    if (videoRatio > 1) {
                        height = (int) ((float) width / videoRatio);
                    } else if (parentRatio <= 0.75f && parentRatio >= 0.5625f) {
                        height = (int) ((float) width / videoRatio);
                    } else {
                        width = (int) ((float) height * videoRatio);
                    }
                    break;
                case 6://宽优先
                    // Height can exceed the parent when the video is proportionally taller than
                    // the parent.
                    height = (int) ((float) width / videoRatio);
                    break;
                default:
                    // Reached only for a layoutMode outside 0 to 6.
                    height = defaultHeight;
                    width = defaultWidth;
                    break;
            }
        }
        setMeasuredDimension(width, height);
        // Fixes the surface buffer to the measured size, so every measure pass also resizes the
        // surface.
        this.getHolder().setFixedSize(width, height);
    }
}
