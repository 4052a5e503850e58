/*
 * Drives a video-on-demand player for one activity and relays its events to an attached view. The
 * constructor obtains the player and builds a listener, but only playVideo and reload register it,
 * and release and onDestroy remove it again. Player callbacks for prepare, completion, error, info
 * and size become view calls, each skipped when no view is attached. The active flag and
 * currentVideo in GlobalPlayerManager decide whether playVideo reuses a running video or resets
 * the player, and whether release really stops it. Full-screen mode moves the container into the
 * activity's content frame and back, with the requested orientation serving as the flag.
 */
package com.evmeto.sdk.player.vod.presenter;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.player.GlobalPlayerManager;
import com.evmeto.sdk.player.PlayerType;
import com.evmeto.sdk.player.R;
import com.evmeto.sdk.player.listener.MediaPlayerListener;
import com.evmeto.sdk.player.listener.SimpleMediaPlayerListener;
import com.evmeto.sdk.player.vod.DYVodPlayer;
import com.evmeto.sdk.player.vod.bean.BaseVideoBean;
import com.evmeto.sdk.player.vod.callback.OnBackPressedCallback;
import com.evmeto.sdk.player.vod.contract.IBaseVodPlayerContract;
import com.evmeto.sdk.player.vod.memory.Memory;
import com.evmeto.sdk.player.vod.mvp.MvpBasePresenter;
import com.evmeto.sdk.player.vod.view.VodPlayerContainer;
import com.orhanobut.logger.MasterLog;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class BaseVodPlayerPresenter extends MvpBasePresenter<IBaseVodPlayerContract.IBaseVodPlayerView>
        implements LifecycleObserver, OnBackPressedCallback, IBaseVodPlayerContract.IBaseVodPlayerPresenter {

    private static final String TAG = "BaseVodPlayerPresenter";

    /**
     * Obtained in initPlayer; every playback call delegates to it.
     */
    protected DYVodPlayer player;
    protected Activity activity;
    private MediaPlayerListener playerListener;
    private VodPlayerContainer container;

    /**
     * Set by release after a reset and cleared by playVideo and reload; it turns a repeated
     * release into a no-op.
     */
    protected boolean stopped;

    /**
     * The container returns here when full screen ends.
     */
    private ViewGroup parentView;
    /**
     * While true, exitFullScreen leaves the view in full-screen mode.
     */
    private boolean locked;

    /**
     * Decor view system UI flags captured on entering full screen and restored on leaving it.
     */
    private int savedUiVisibility;
    /**
     * Kept from the last playVideo so reload can reopen the same url and progress is saved under
     * the matching id.
     */
    private String url;
    private String vid;

    public BaseVodPlayerPresenter(Activity context) {
        this.activity = context;
        initPlayer();
    }

    public void setContainer(VodPlayerContainer container) {
        this.container = container;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
        // The container is attached only if setContainer ran first; otherwise the parent is just
        // stored for exitFullScreen.
        if (container != null) {
            container.attachTo(parentView);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        if (isViewAttached()) {
            // Locking forces the view into full-screen mode, and unlocking passes false.
            getView().setFullScreen(locked);
        }
    }

    /**
     * Autoplay starts off, and setAutoPlay can change it later; the listener built here is not
     * registered until playVideo or reload adds it.
     */
    protected void initPlayer() {
        player = DYVodPlayer.getInstance(PlayerType.PLAYER_VOD);
        player.setAutoPlay(false);
        player.setUserAgent(null);

        playerListener = new SimpleMediaPlayerListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                BaseVodPlayerPresenter.this.onPrepared();
            }

            @Override
            public void onCompletion(IMediaPlayer mp) {
                BaseVodPlayerPresenter.this.onPlayComplete();
            }

            @Override
            public void onError(IMediaPlayer mp, int what, int extra) {
                MasterLog.g(TAG, "onError what "+what);
                // release runs before the view is told. Unless a global video is active, this
                // resets the player and removes the listener, and reload restores both.
                BaseVodPlayerPresenter.this.release();
                BaseVodPlayerPresenter.this.onPlayerError(what, extra);
            }

            @Override
            public void onInfo(IMediaPlayer mp, int what, int extra) {
                MasterLog.g(TAG, "onInfo what "+what);
                // Only these three info codes are acted on; the others are just logged.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    BaseVodPlayerPresenter.this.onRenderStart();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    BaseVodPlayerPresenter.this.onBufferingStart();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    BaseVodPlayerPresenter.this.onBufferingEnd();
                }
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                BaseVodPlayerPresenter.this.onVideoSizeChanged(width, height);
            }
        };
    }

    @Override
    public void reload() {
        // The error's release took the listener off and set stopped; both are put back first.
        player.addListener(playerListener);
        stopped = false;
        player.openVideo(url);
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        player.setSurfaceTexture(surfaceTexture);
    }

    @Override
    public void setSurface(Surface surface) {
        MasterLog.g(TAG, "surface = "+surface);
        player.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        MasterLog.g(TAG, "holder = "+holder+"|this = "+this);
        // Clearing before setting detaches any previous holder before the new one is attached.
        if (holder != null) {
            player.setDisplay((SurfaceHolder) null);
            player.setDisplay(holder);
        } else if (!GlobalPlayerManager.active && vid != null && vid.equals(GlobalPlayerManager.currentVideo.vid)){
            player.setDisplay((SurfaceHolder) null);
        }
    }

    @Override
    public int getAspectRatio() {
        // Always 0; onVideoSizeChanged forwards this value to the view.
        return 0;
    }

    @Override
    public boolean isStarted() {
        // playVideo uses this result to choose between reusing the running video and releasing it.
        return player.isHardwareDecoding();
    }

    @Override
    public boolean isPrepared() {
        return player.isPrepared();
    }

    @Override
    public boolean isBuffering() {
        return player.isBuffering();
    }

    @Override
    public void playVideo(BaseVideoBean videoBean) {
        url = videoBean.url;
        vid = videoBean.vid;

        String cover = videoBean.cover;

        player.addListener(playerListener);
        // Reuse path: the same video is already running under global control, so only its current
        // size is pushed to the view and nothing is reopened.
        if (GlobalPlayerManager.active && GlobalPlayerManager.currentVideo != null
                && isStarted() && GlobalPlayerManager.currentVideo.vid.equals(videoBean.vid)) {
            onVideoSizeChanged(player.getVideoSize().width, player.getVideoSize().height);
        } else {
            if (isStarted()) {
                // If a video was started, release runs before the new one opens.
                release();
            }
            GlobalPlayerManager.active = false;
            // Marks this bean as the global current video, which setDisplay, stopIfCurrentVid and
            // the reuse check compare against.
            GlobalPlayerManager.currentVideo = videoBean;

            player.setVideoEnabled(true);
            // Speed goes back to normal for each new video.
            player.setPlaybackSpeed(1.0f);
            player.openVideo(url);
            // Clearing stopped lets a later release save the position and reset again.
            stopped = false;

            if (isViewAttached()) {
                getView().setCover(cover);
                getView().onPlayStart();
            }
        }
    }

    @Override
    public boolean isCompleted() {
        return player.isCompleted();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The screen stays on only between ON_START and ON_STOP.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Only the listener is removed; the player itself is not reset here.
        player.removeListener(playerListener);
    }

    @Override
    public void play() {
        // With no network the user gets a toast and nothing starts; outside a playback state the
        // call does nothing at all.
        if (!DYNetUtils.isNetworkAvailable()) {
            ToastUtils.showResId(R.string.network_disconnect);
        } else if (player.isInPlaybackState()) {
            player.start();
            if (isViewAttached()) {
                getView().setPlayUI(1);
                getView().setPlaying(true);
            }
        }
    }

    @Override
    public void pause() {
        // Unlike pauseIfPlaying, this always pauses and updates the view's play state.
        player.pause();
        if (isViewAttached()) {
            getView().setPlayUI(0);
        }
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int current) {
        player.seekTo(current);
    }

    public void setMuted(boolean mute) {
        player.setReduceBuffer(mute);
    }

    public void setAutoPlay(boolean autoPlay) {
        player.setAutoPlay(autoPlay);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        MasterLog.g(TAG, "onVideoSizeChanged "+width+"|"+height);
        if (isViewAttached()) {
            getView().onVideoSizeChanged(width, height);
            getView().setAspectRatio(getAspectRatio());
        }
    }

    @Override
    public void onPlayComplete() {
        // A finished video stores position 0.
        Memory.getInstance().saveProgress(vid, 0);
        if (isViewAttached()) {
            getView().showCompletion();
        }
    }

    @Override
    public void pauseIfPlaying() {
        // Pauses without touching the view, and only when actually playing.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void enterFullScreen() {
        // isFullScreen reads the requested orientation, so a second call returns early.
        if (isFullScreen() || activity == null) {
            return;
        }

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attr);

        // Saved before being overwritten so exitFullScreen can restore the exact previous flags.
        savedUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        if (container != null) {
            // The container moves into the activity's root content frame, which is tagged with
            // this presenter.
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            content.setTag(this);
            container.attachToFrame(content, true);
        }

        if (isViewAttached()) {
            getView().setFullScreen(true);
            getView().setNavigationVisible(false);
            getView().setSeekBarEnabled(false);
        }
    }

    @Override
    public void exitFullScreen() {
        if (!isFullScreen() || activity == null) {
            return;
        }

        if (isViewAttached()) {
            // The transition flag is raised before the orientation and layout change.
            getView().setFullScreenTransition(true);
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attr);

        int uiOptions = savedUiVisibility;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        // Without a stored parent the container stays in the content frame.
        if (parentView != null && container != null) {
            container.attachTo(parentView);
        }

        if (isViewAttached()) {
            // A locked presenter keeps the view in full-screen mode even after leaving full
            // screen.
            if (!isLocked()) {
                getView().setFullScreen(false);
            }
            getView().setNavigationVisible(true);
            getView().setSeekBarEnabled(true);
        }
    }

    @Override
    public boolean isFullScreen() {
        // Full-screen state is the requested orientation, not the actual one, so a landscape
        // request made elsewhere also counts.
        return activity != null && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void addOverlayView(View view) {
        if (isViewAttached()) {
            getView().addOverlayView(view);
        }
    }

    @Override
    public void removeOverlayView(View view) {
        if (isViewAttached()) {
            getView().removeOverlayView(view);
        }
    }

    @Override
    public void setControlsVisible(boolean visible) {
        if (isViewAttached()) {
            getView().setControlsVisible(visible);
        }
    }

    public void stopIfCurrentVid(String vid) {
        // Releases only when the given id matches the global current video.
        if (GlobalPlayerManager.currentVideo != null && GlobalPlayerManager.currentVideo.vid.equals(vid)) {
            release();
        }
    }

    public void release() {
        // Example: with active true, the first call only clears the flag and the video keeps
        // playing; a second call saves the position, unhooks the listener and resets. A completed
        // video skips the save, so the 0 stored by onPlayComplete remains.
        if (GlobalPlayerManager.active) {
            GlobalPlayerManager.active = false;
        } else {
            if (stopped) {
                return;
            }
            if (!player.isCompleted()) {
                Memory.getInstance().saveProgress(vid, getCurrentPosition());
            }
            stopped = true;
            player.removeListener(playerListener);
            player.reset();
        }
    }

    protected void onPlayerError(int what, int extra) {
        if (isViewAttached()) {
            // On error the controls are shown, after release has already run in the listener.
            getView().showControls();
        }
    }

    private void onPrepared() {
        if (isViewAttached()) {
            getView().onPrepared();
        }
    }

    private void restart() {
        reload();
    }

    protected void onRenderStart() {
        if (isViewAttached()) {
            getView().onRenderStart();
        }
    }

    protected void onBufferingStart() {
        if (isViewAttached()) {
            getView().showBuffering();
        }
    }

    protected void onBufferingEnd() {
        if (isViewAttached()) {
            getView().hideBuffering();
        }
    }

    /**
     * 关联view对象
     *
     * @param view 实现MvpView接口的view对象
     */
    @Override
    public void attachView(IBaseVodPlayerContract.IBaseVodPlayerView view) {
        super.attachView(view);
        // The view gets this presenter so its controls can call back into it.
        view.setPresenter(this);
    }

    @Override
    public boolean onBackPressed() {
        boolean backHandled = false;
        // Back is consumed only to leave full screen; otherwise it returns false and the caller
        // handles it.
        if (isFullScreen()) {
            exitFullScreen();
            backHandled = true;
        }
        return backHandled;
    }

}
