/*
 * A frame hosts one video view, reached through VideoViewWrapper2, plus an optional gesture
 * overlay. Construction inflates a layout chosen by render type, and the VR layout is forced
 * whenever VrMgrKt reports VR mode. The setters pass the listener, size and aspect ratio to the
 * current view and also cache them. switchRenderType2 can then replace the view at runtime,
 * destroying the VR library when leaving VR, and replay the cached values onto the new view. The
 * gesture view comes from the layout or is inflated from its stub the first time it is needed.
 */
package com.evmeto.sdk.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.utils.DYViewStubUtils;
import com.evmeto.sdk.player.R;
import com.evmeto.sdk.player.Size;
import com.evmeto.sdk.player.gesture.PlayerGestureView;
import com.evmeto.sdk.player.listener.OnPlayerViewGestureListener;
import com.evmeto.sdk.player.listener.OnSurfaceAvailableListener;
import com.evmeto.sdk.player.listener.VideoViewWrapper2;
import com.evmeto.sdk.vr.VrMgrKt;

public class PlayerView2 extends FrameLayout {
    public static final int TYPE_SURFACE = 0;
    public static final int TYPE_TEXTURE = 1;
    public static final int TYPE_OTHER   = 2;
    public static final int TYPE_VR   = 3;

    private static final String TAG = "PlayerView2";
    protected VideoViewWrapper2 videoView;
    private PlayerGestureView gestureView;
    private int renderType = TYPE_SURFACE;
    VideoConfig videoConfig = new VideoConfig();
    private OnSurfaceAvailableListener surfaceListener;

    /**
     * Also records type as the current renderType. TYPE_OTHER and unknown types fall back to the
     * surface layout.
     */
    private int getLayoutIdForType(int type){
        this.renderType = type;
        int layoutId = 0;
        switch (renderType){
            case TYPE_TEXTURE:
                layoutId = R.layout.new_player_texture_view;
                break;
            case TYPE_SURFACE:
                layoutId = R.layout.new_player_surface_view;
                break;
            case TYPE_VR:
                layoutId = R.layout.player_glvrsurface_view;
                break;
            default:
                layoutId = R.layout.new_player_surface_view;
        }
        return layoutId;
    }

    public PlayerView2(@NonNull Context context, int type) {
        super(context);
        renderType = type;
        initView();
    }

    public PlayerView2(@NonNull Context context) {
        this(context, (AttributeSet) null);
    }

    public PlayerView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        // -1 is passed on as defStyleAttr. The render type then comes from the render_type
        // attribute and defaults to TYPE_SURFACE.
        this(context, attrs, -1);
    }

    public PlayerView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.PlayerView2);
        renderType =  types.getInt(R.styleable.PlayerView2_render_type, TYPE_SURFACE);
        types.recycle();
        initView();
    }
    private void initView() {
        // VR mode overrides whatever type the constructor or the XML asked for.
        if (VrMgrKt.isVrMode()) {
            renderType = TYPE_VR;
        }
        inflate(getContext(), getLayoutIdForType(renderType), this);
        // The layout must contain a view with id video_view that implements VideoViewWrapper2, or
        // this cast fails.
        videoView = (VideoViewWrapper2) findViewById(R.id.video_view);
        // This is null when the layout has no gesture view; the gesture methods then inflate it
        // from the vs_gesture stub.
        gestureView = (PlayerGestureView) findViewById(R.id.gesture_view);
    }

    public void setOnPlayerGestureListener(OnPlayerViewGestureListener listener) {
        if (gestureView == null) {
            gestureView = (PlayerGestureView) DYViewStubUtils.inflateViewStub(this, R.id.vs_gesture);
        }
        gestureView.setOnGestureListener(listener);
    }

    public void setGestureVisible(boolean visible) {
        if (visible) {
            if (gestureView == null) {
                gestureView = (PlayerGestureView) DYViewStubUtils.inflateViewStub(this, R.id.vs_gesture);
            }
            gestureView.setVisibility(VISIBLE);
        } else {
            // Hiding never inflates the stub, so a gesture view that was never shown stays absent.
            if (gestureView != null) {
                gestureView.setVisibility(GONE);
            }
        }
    }

    /**
     * Cached in videoConfig so that switchRenderType2 can replay it onto a new view.
     */
    public void setAspectRatio(int aspectRatio) {
        videoView.setVideoLayout(aspectRatio);
        videoConfig.aspectRatio = aspectRatio;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        videoView.setVideoSize(videoWidth, videoHeight);
        videoConfig.videoWidth = videoWidth;
        videoConfig.videoHeight = videoHeight;
    }

    public void setPlayerVisible(boolean visible) {
        videoView.setVisible(visible);
    }

    public void setOnSurfaceAvailableListener(OnSurfaceAvailableListener listener){
        surfaceListener = listener;
        videoView.setOnSurfaceAvailableListener(listener);
    }

    public void refreshSurface() {
        videoView.release();
    }

    public Size getWindowSize(){
        return videoView.getWindowSize();
    }
    public View getVideoView(){
        return videoView.getVideoView();
    }

    /**
     * Builds a bare view for switchRenderType2. Unknown types give a texture view here, whereas
     * the initial layout falls back to a surface view. The VR view's library is resumed right
     * after the view is created.
     */
    public View createVideoView(int type){
        View vv = null;
        switch (type) {
            case TYPE_TEXTURE:
                vv = new TextureVideoView2(getContext());
                break;
            case TYPE_SURFACE:
                vv = new SurfaceVideoView2(getContext());
                break;
            case TYPE_VR:
                vv = new GLSurfaceVRVideoView(getContext());
                ((GLSurfaceVRVideoView)vv).getVrLibrary().onResume(getContext());
                break;
            default:
                vv = new TextureVideoView2(getContext());
                break;
        }
        return vv;
    }
    public boolean switchRenderType2(int type){
        boolean typeChanged = false;
        StepLog.log("DYMediaPlayer", "switchRenderType() ? " +
                (renderType != type) + " newType:" + type + " mType:" + renderType);

        // When the type is unchanged, the method returns false and leaves the view as it is.
        if (renderType == type) {
            return typeChanged;
        }

        // The old VR library is destroyed before its view is removed.
        if (renderType == TYPE_VR && videoView instanceof GLSurfaceVRVideoView)
            ((GLSurfaceVRVideoView)videoView).getVrLibrary().onDestroy();

        renderType = type;

        View oldView = (View) videoView;
        oldView.setVisibility(GONE);
        // The old view's layout params are reused so the replacement follows the same layout
        // rules.
        ViewGroup.LayoutParams lp = oldView.getLayoutParams();
        View newView = createVideoView(renderType);
        // The global VR flag is updated, so any later initView also picks the VR layout.
        VrMgrKt.setVrMode(renderType == TYPE_VR);

        removeView(oldView);
        // Index 0 draws the new view first, beneath the gesture overlay and the other children.
        addView(newView, 0, lp);
        videoView = (VideoViewWrapper2) newView;
        // A new view has no listener, size or layout of its own, so the cached ones are replayed.
        videoView.setOnSurfaceAvailableListener(surfaceListener);
        videoView.setVideoSize(videoConfig.videoWidth, videoConfig.videoHeight);
        videoView.setVideoLayout(videoConfig.aspectRatio);
        typeChanged = true;
        return typeChanged;
    }

    public boolean isRenderTypeChanged(int type){
        return type != renderType;
    }

    /**
     * Holds the last values given to setAspectRatio and setVideoSize. They are all zero until set,
     * and the GL view's onMeasure treats zero dimensions as having no video size.
     */
    class VideoConfig {
        int aspectRatio;
        int videoWidth;
        int videoHeight;
    }
}
