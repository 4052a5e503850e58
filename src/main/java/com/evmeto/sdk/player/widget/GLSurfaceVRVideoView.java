/*
 * A GLSurfaceView whose drawing is handed to an MDVRLibrary that is built during construction with
 * this view as its target. The library reports the Surface it wants video frames in through its
 * ready callback, and that Surface goes straight to the OnSurfaceAvailableListener, so the
 * listener has to be set before the library calls back. Video size and layout mode arrive through
 * the VideoViewWrapper2 setters. onMeasure turns them into the view's size and fixes the holder's
 * drawing buffer to that same size.
 */
package com.evmeto.sdk.player.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.asha.vrlib.MDVRLibrary;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.player.Size;
import com.evmeto.sdk.player.listener.MediaPlayerListener;
import com.evmeto.sdk.player.listener.OnSurfaceAvailableListener;
import com.evmeto.sdk.player.listener.VideoViewWrapper2;
import com.orhanobut.logger.MasterLog;

public class GLSurfaceVRVideoView extends GLSurfaceView implements VideoViewWrapper2 {

    private final static String TAG = GLSurfaceVRVideoView.class.getName();
    // GL_TEXTURE_EXTERNAL_OES
    private static int textureTarget = 36197;
    private MDVRLibrary vrLibrary;

    Surface surface;
    private Context context;
    private SurfaceHolder surfaceHolder;
    private boolean holderReady;
    private MediaPlayerListener mediaPlayerListener;
    private OnSurfaceAvailableListener surfaceAvailableListener;
    private int videoWidth;
    private int videoHeight;
    private int videoLayout = 0;
    private int lastWidth = -1;
    private int lastHeight = -1;
    private boolean attached = false;
    private Integer cachedTextureId;
    private SurfaceTexture surfaceTexture;
    protected float ratio = 1.0F;
    protected int programHandle = -1;
    protected int positionHandle = -1;
    protected int texCoordHandle = -1;
    protected int mvpMatrixHandle = -1;
    private float[] mvpMatrix = new float[16];
    private float[] textureMatrix = new float[16];
    // x, y, z, u, v per vertex
    protected float[] vertexData = {-1.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 0.0F, 1.0F,
            1.0F, 1.0F, 0.0F, 1.0F, 1.0F};

    public MDVRLibrary getVrLibrary() {
        return vrLibrary;
    }

    /**
     * Chains the library builder with fixed display and interactive modes. The not-supported
     * callback shows a toast naming the mode, and spells out mode 1 as MOTION. Both constructors
     * reach this method through init, so every instance owns a library from the start, and
     * getVrLibrary exposes it so PlayerView2 can call onResume and onDestroy on it.
     */
    private void initVrLibrary(){
        vrLibrary = MDVRLibrary.with(getContext())
                .displayMode(101)
                .interactiveMode(1)
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        String msg = "onNotSupport:" + mode;
                        if (mode == 1) {
                            msg = "onNotSupport:MOTION";
                        }
                        ToastUtils.show(msg);
                    }
                })

                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface s) {
                        StepLog.log("VrMgr", "switchRenderType() surface:" + s);

                        // The listener is called without a null check, so
                        // setOnSurfaceAvailableListener must already have run by the time the
                        // library has its surface.
                        surfaceAvailableListener.onSurfaceAvailable(s);
                    }
                })

                .build(this);
    }

    @Override
    public void setOnSurfaceAvailableListener(OnSurfaceAvailableListener listener){
        surfaceAvailableListener = listener;
    }

    public GLSurfaceVRVideoView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public GLSurfaceVRVideoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * When the context is an Activity, its hardware volume keys are routed to the music stream.
     * The VR library is built last, after the holder has been captured.
     */
    private void init(Context context) {
        this.context = context;
        surfaceHolder = getHolder();
        if (context instanceof Activity)
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        holderReady = true;

        initVrLibrary();
    }

    public void setOnMediaPlayerListener(MediaPlayerListener listener) {
        mediaPlayerListener = listener;
    }

    @Override
    public void setVideoSize(int width, int height){
        // The values are only stored. PlayerView2 follows this call with setVideoLayout when it
        // swaps views, and that call requests the remeasure that uses them.
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void setVideoLayout(int videoLayout) {
        this.videoLayout = videoLayout;
        // Only the layout mode changes here, so a new measure pass is requested to let onMeasure
        // recompute the size.
        requestLayout();
    }

    @Override
    public void release() {
        // Switches the holder's pixel format to translucent and then straight back to opaque; both
        // steps are skipped when there is no holder. PlayerView2.refreshSurface reaches this
        // method.
        if (surfaceHolder != null)
            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        if (surfaceHolder != null)
            surfaceHolder.setFormat(PixelFormat.OPAQUE);
    }
    @Override
    public void setVisible(boolean visible){
        setVisibility(visible ? VISIBLE : GONE);
    }
    @Override
    public Size getWindowSize(){
        return new Size(getWidth(), getHeight());
    }
    @Override
    public View getVideoView(){
        return this;
    }

    public void detachSurface2(){
        MasterLog.d("keyes", "detachSurface()===>");
    }

    /**
     * The superclass measure runs first, but its result is replaced: each path ends in
     * setMeasuredDimension, and setFixedSize makes the buffer match. Layout modes outside 0 to 6
     * keep the getDefaultSize values, which are the video dimensions only under an unspecified
     * spec and the spec size otherwise.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        int sw = View.MeasureSpec.getSize(widthMeasureSpec);
        int sh = View.MeasureSpec.getSize(heightMeasureSpec);
        // The aspect of the space offered is compared with the video's aspect to decide which side
        // limits the size.
        float aspect = (float) sw / (float) sh;

        if (videoWidth > 0 && videoHeight > 0) {
            float videoAspect = (float) videoWidth / (float) videoHeight;
            switch (videoLayout) {
                // Fit, landscape or portrait. A landscape video in a 1080x1920 spec gives 1080x607
                // for 16:9.
                case 0: {
                    if (aspect >= videoAspect) {
                        height = sh;
                        width = (int) (sh * videoAspect);
                    } else {
                        width = sw;
                        height = (int) (sw / videoAspect);
                    }
                    break;
                }
                // Makes a fixed 16:9 box that ignores the video's own shape. A 1280x800 spec gives
                // 1280x720, and an 800x1280 spec gives 720x1280.
                case 1: {
                    if (sw > sh) {
                        width = sw;
                        height = sw * 9 / 16;
                    } else {
                        height = sh;
                        width = sh * 9 / 16;
                    }
                    break;
                }
                // With sw 1200 the height is 900.
                case 2: {
                    // In a portrait spec the height is matched, so a 1080x1920 spec gives
                    // 1440x1920, which is wider than the spec.
                    if (sw > sh) {
                        width = sw;
                        height = sw * 3 / 4;
                    } else {
                        height = sh;
                        width = sh * 3 / 4;
                    }
                    break;
                }
                // Stretches the view to the full spec and ignores both aspects.
                case 3: {
                    width = sw;
                    height = sh;
                    break;
                }
                // Covers the spec, letting one side overflow. For a 1920x1080 spec with a 4:3
                // video, 1.78 is at least 1.33, so the result is 1920x1440, taller than the spec.
                // Portrait videos always match the width, so a 9:16 video 1080 wide becomes 1920
                // tall.
                case 4: {
                    if (videoAspect > 1) {
                        if (aspect >= videoAspect) {
                            width = sw;
                            height = (int) (sw / videoAspect);
                        } else {
                            height = sh;
                            width = (int) (sh * videoAspect);
                        }
                    } else {
                        width = sw;
                        height = (int) (sw / videoAspect);
                    }
                    break;
                }
                // Landscape videos always take the full width, so a 4:3 video in a 1080-wide spec
                // is 810 tall. Portrait videos use the same cover rule that mode 4 applies to
                // landscape ones.
                case 5: {
                    if (videoAspect > 1) {
                        width = sw;
                        height = (int) (sw / videoAspect);
                    } else if (aspect >= videoAspect) {
                        width = sw;
                        height = (int) (sw / videoAspect);
                    } else {
                        height = sh;
                        width = (int) (sh * videoAspect);
                    }
                    break;
                }
                // The width always matches the spec and the height follows the video aspect, so
                // 1080 wide with a 4:3 video gives 810.
                case 6: {
                    height = (int) (sw / videoAspect);
                    width = sw;
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            width = sw;
            height = sh;
        }

        setMeasuredDimension(width, height);
        getHolder().setFixedSize(width, height);
    }
}
