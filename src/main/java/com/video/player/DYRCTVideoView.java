/*
 * A FrameLayout that React Native hosts as a video view; it hands playback to a
 * BaseVodPlayerPresenter built in the constructor and turns player callbacks (prepared,
 * completion, buffering, seek, error, info) into named events sent through RCTEventEmitter under
 * this view's id. Prop setters store their values in fields, and most reach the player only while
 * prepared is true; onPrepared sets that flag and then calls applyModifiers to replay them all.
 * Attaching to a window plays the stored bean through setSrc, and detaching clears prepared and
 * drops pending handler tasks. A self-reposting progress runnable reports position while playing,
 * and React host pause and resume events stop and restart playback unless playInBackground is set.
 */
package com.video.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.evmeto.lib.utils.DYActivityUtils;
import com.evmeto.lib.utils.handler.DYIMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandlerFactory;
import com.evmeto.sdk.player.listener.MediaPlayerListener;
import com.evmeto.sdk.player.vod.bean.BaseVideoBean;
import com.evmeto.sdk.player.vod.contract.IBaseVodPlayerContract;
import com.evmeto.sdk.player.vod.presenter.BaseVodPlayerPresenter;
import com.evmeto.sdk.player.vod.view.VodPlayerContainer;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.orhanobut.logger.MasterLog;
import com.yqritc.scalablevideoview.ScalableType;

import java.math.BigDecimal;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@SuppressLint("ViewConstructor")
public class DYRCTVideoView extends FrameLayout implements LifecycleObserver, MediaController.MediaPlayerControl,
        DYIMagicHandler, MediaPlayerListener,  LifecycleEventListener {

    /**
     * Numeric playback states sent to JS in onStateChange events, with getState giving the int
     * stored under the state key. This class emits five of them: prepare-play, normal end, decode
     * error, pause and playing.
     */
    public enum STATE {
        STATE_UNKNOWN(0),
        STATE_LOAD_UNKNOWN(1000),
        STATE_LOAD_CAN_PLAY(1001),
        STATE_LOAD_PREPARE_PLAY(1002),
        STATE_LOAD_ERROR(1003),
        STATE_NORMAL_END(2001),
        STATE_ERROR_END(2002),
        STATE_USER_QUIT(2003),
        STATE_DECODE_ERROR(2004),
        STATE_PLAY_STOP(3001),
        STATE_PLAYING(3002),
        STATE_PAUSE(3003),
        STATE_ABORT(3004),
        STATE_FAST_FORWARD(3005),
        STATE_FAST_REWIND(3006)
        ;

        private int mState;
        STATE(int state){
            this.mState = state;
        }

        public int getState() {
            return mState;
        }

        @Override
        public String toString() {
            // Prints the numeric code rather than the constant name, e.g. STATE{mState=3003} for
            // STATE_PAUSE.
            return "STATE{" +
                    "mState=" + mState +
                    '}';
        }
    }

    public static final String LOG_TAG = "ReactNativeJS-DYVideo";

    /**
     * JS event names; toString returns the name that receiveEvent uses, so each string must match
     * the name the JS side listens for.
     */
    public enum Events {
        EVENT_LOAD_START("onVideoLoadStart"),
        EVENT_LOAD("onVideoLoad"),
        EVENT_ERROR("onVideoError"),
        EVENT_PROGRESS("onProgress"),
        EVENT_TIMED_METADATA("onTimedMetadata"),
        EVENT_SEEK("onVideoSeek"),
        EVENT_END("onVideoEnd"),
        EVENT_STALLED("onPlaybackStalled"),
        EVENT_RESUME("onPlaybackResume"),
        EVENT_READY_FOR_DISPLAY("onReadyForDisplay"),
        EVENT_STATE_CHANGE("onStateChange"),
        EVENT_FULLSCREEN_WILL_PRESENT("onVideoFullscreenPlayerWillPresent"),
        EVENT_FULLSCREEN_DID_PRESENT("onVideoFullscreenPlayerDidPresent"),
        EVENT_FULLSCREEN_WILL_DISMISS("onVideoFullscreenPlayerWillDismiss"),
        EVENT_FULLSCREEN_DID_DISMISS("onVideoFullscreenPlayerDidDismiss");

        private final String mName;

        Events(final String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Keys of the maps sent with events; onPrepared writes several of the same keys as string
     * literals, so a renamed key must be changed there too.
     */
    public static final String KEY_CAN_PLAY_FAST_FORWARD = "canPlayFastForward";
    public static final String KEY_CAN_PLAY_SLOW_FORWARD = "canPlaySlowForward";
    public static final String KEY_CAN_PLAY_SLOW_REVERSE = "canPlaySlowReverse";
    public static final String KEY_CAN_PLAY_REVERSE = "canPlayReverse";
    public static final String KEY_CAN_STEP_FORWARD = "canStepForward";
    public static final String KEY_CAN_STEP_BACKWARD = "canStepBackward";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_PLAYABLE_DURATION = "playableDuration";
    public static final String KEY_SEEKABLE_DURATION = "seekableDuration";
    public static final String KEY_CURRENT = "current";
    public static final String KEY_SEEK_TIME = "seekTime";
    public static final String KEY_NATURAL_SIZE = "naturalSize";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_ORIENTATION = "orientation";
    public static final String KEY_METADATA = "metadata";
    public static final String KEY_TARGET = "target";
    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_VALUE = "value";
    public static final String KEY_STATE = "state";
    public static final String KEY_ERROR = "error";
    public static final String KEY_WHAT = "what";
    public static final String KEY_EXTRA = "extra";

    /**
     * Created lazily by initMediaController, only when controls are enabled; it stays null until
     * then, so release checks for it.
     */
    private MediaController mediaController;

    /**
     * Handler tied to the activity; it carries the progress loop and the posted controller show,
     * and onDetachedFromWindow removes every pending task on it.
     */
    private DYMagicHandler magicHandler;

    /**
     * Source stored by setSrcUriString and handed to setSrc on each attach; it is null if never
     * set.
     */
    private BaseVideoBean videoBean = null;
    private ScalableType scalableType = ScalableType.LEFT_TOP;
    private boolean looping = false;
    private boolean paused = false;
    private boolean muted = false;
    private float volume = 1.0f;
    private float stereoPan = 0.0f;
    /**
     * Milliseconds between progress events, rounded to a whole number when the runnable reposts
     * itself.
     */
    private float progressUpdateInterval = 250.0f;;
    /**
     * Requested rate; setPausedModifier calls setRateModifier again when this differs from
     * appliedRate on resume.
     */
    private float rate = 1.0f;
    private float appliedRate = 1.0f;
    /**
     * Target of the last seekTo in milliseconds; onSeekComplete reports it as seekTime and then
     * resets it to zero.
     */
    private long pendingSeekPosition = 0;
    private boolean playInBackground = false;

    /**
     * Set when a host pause stopped playback, which also halts the progress loop; onHostResume
     * clears it.
     */
    private boolean pausedByHost = false;
    private boolean fullscreen = false;

    // Internal state
    private boolean prepared = false;
    /**
     * Total length in milliseconds taken from the player in onPrepared; it stays zero before that,
     * which makes buffered duration zero and disables the completed reset in seekTo.
     */
    private long duration = 0;
    /**
     * Buffered length in milliseconds, derived from the percentage in onBufferingUpdate.
     */
    private int bufferedDuration = 0;
    /**
     * Set on completion and cleared by a resume or by a seek before the end; while true the
     * progress loop stops.
     */
    private boolean completed = false;

    private BaseVodPlayerPresenter presenter;
    private ThemedReactContext themedReactContext;
    private RCTEventEmitter eventEmitter;
    private Activity activity;
    private Runnable progressRunnable;

    private boolean controlsEnabled = false;

    /**
     * The presenter gets a container, that container's player view as its contract view, and this
     * view as parent, so the player renders inside this layout. Only a FragmentActivity gets the
     * lifecycle observer, and the React context also registers this view for host pause, resume
     * and destroy callbacks.
     */
    public DYRCTVideoView(ThemedReactContext context) {
        super(context);
        activity = DYActivityUtils.getActivity(context);
        magicHandler = DYMagicHandlerFactory.create(activity, this);
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getLifecycle().addObserver(this);
        }
        VodPlayerContainer container = new VodPlayerContainer(activity);

        presenter = new BaseVodPlayerPresenter(DYActivityUtils.getActivity(context));
        presenter.setContainer(container);
        presenter.attachView((IBaseVodPlayerContract.IBaseVodPlayerView) container.playerView);
        presenter.setParentView(this);

        themedReactContext = context;
        // Every event goes through this emitter with getId(), so it reaches the JS component bound
        // to this view's React tag.
        eventEmitter = context.getJSModule(RCTEventEmitter.class);
        context.addLifecycleEventListener(this);

        // Each run emits one progress event and reposts itself after the interval, but only while
        // prepared, not completed and not paused by prop or host; once a check fails the chain
        // ends until setPausedModifier(false) posts it again. Example: position 12345 ms and
        // duration 60000 ms send current 12.345 and total 60.0.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (prepared && !completed && !paused && !pausedByHost) {
                    WritableMap map = Arguments.createMap();
                    map.putDouble(KEY_CURRENT, getCurrentPosition() / 1000.0);
                    map.putDouble(KEY_TOTAL, duration / 1000.0);
                    map.putDouble(KEY_PLAYABLE_DURATION, bufferedDuration / 1000.0);
                    // Seekable range is reported as the whole duration.
                    map.putDouble(KEY_SEEKABLE_DURATION, duration / 1000.0);
                    eventEmitter.receiveEvent(getId(), Events.EVENT_PROGRESS.toString(), map);
                    magicHandler.postDelayed(progressRunnable, Math.round(progressUpdateInterval));
                }
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With controls enabled, each touch shows the system MediaController, creating it first if
        // needed; the touch is still passed on to FrameLayout.
        if (controlsEnabled) {
            initMediaController();
            mediaController.show();
        }
        return super.onTouchEvent(event);
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && !prepared) {

        }
    }

    /**
     * Called by the player once the source is ready: it records the duration and sends onVideoLoad
     * with the size and orientation. Setting prepared first matters, because applyModifiers below
     * pushes the stored props and each setter skips the player while prepared is false.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        prepared = true;
        duration = mp.getDuration();

        WritableMap naturalSize = Arguments.createMap();
        naturalSize.putInt(KEY_WIDTH, mp.getVideoWidth());
        naturalSize.putInt(KEY_HEIGHT, mp.getVideoHeight());

        // Equal sides count as portrait, so a 1080x1080 video reports portrait.
        if (mp.getVideoWidth() > mp.getVideoHeight()) {
            naturalSize.putString(KEY_ORIENTATION, "landscape");
        } else {
            naturalSize.putString(KEY_ORIENTATION, "portrait");
        }

        WritableMap map = Arguments.createMap();
        map.putDouble("total", duration / 1000.0);
        map.putDouble("current", mp.getCurrentPosition() / 1000.0);
        map.putMap("naturalSize", naturalSize);

        // Capabilities are constant true and are not queried from the player.
        map.putBoolean("canPlayFastForward", true);
        map.putBoolean("canPlaySlowForward", true);
        map.putBoolean("canPlaySlowReverse", true);
        map.putBoolean("canPlayReverse", true);
        map.putBoolean("canPlayFastForward", true);
        map.putBoolean("canStepBackward", true);
        map.putBoolean("canStepForward", true);

        eventEmitter.receiveEvent(getId(), Events.EVENT_LOAD.toString(), map);

        applyModifiers();
        if (controlsEnabled) {
            initMediaController();
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
            // Enabling and showing are posted to the handler, so they run in a later message
            // rather than inside this callback; detaching cancels them.
            magicHandler.post(new Runnable() {
                @Override
                public void run() {

                    mediaController.setEnabled(true);
                    mediaController.show();
                }
            });
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        MasterLog.g(LOG_TAG, "onCompletion");
        completed = true;

        eventEmitter.receiveEvent(getId(), Events.EVENT_END.toString(), null);
        emitStateChange(STATE.STATE_NORMAL_END);

        if (!looping) {
            // Run through UiThreadUtil so that the view call happens on the UI thread.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setKeepScreenOn(false);
                }
            });
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        MasterLog.g(LOG_TAG, "onBufferingUpdate percent = " + percent);
        // Converts percent to milliseconds against the known duration; e.g. duration 60000 ms and
        // 25 percent give 15000 ms.
        bufferedDuration = (int) Math.round(duration * percent / 100.0);
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        MasterLog.g(LOG_TAG, "onSeekComplete");
        WritableMap map = Arguments.createMap();
        map.putDouble(KEY_CURRENT, getCurrentPosition() / 1000.0);
        map.putDouble(KEY_SEEK_TIME, pendingSeekPosition / 1000.0);
        eventEmitter.receiveEvent(getId(), Events.EVENT_SEEK.toString(), map);
        // Reset so that a later seek complete without a new seekTo reports seekTime 0.
        pendingSeekPosition = 0;
    }

    @Override
    public void onError(IMediaPlayer mp, int what, int extra) {
        MasterLog.g(LOG_TAG, "onError what = " + what + ", extra = " + extra);
        WritableMap error = Arguments.createMap();
        error.putInt(KEY_WHAT, what);
        error.putInt(KEY_EXTRA, extra);

        WritableMap event = Arguments.createMap();
        event.putMap(KEY_ERROR, error);
        eventEmitter.receiveEvent(getId(), Events.EVENT_ERROR.toString(), event);
        // Only this exact what and extra pair also emits the decode-error state; every other error
        // sends onVideoError alone.
        if (what == -10000 && extra == -101010) {
            emitStateChange(STATE.STATE_DECODE_ERROR);
        }
    }

    @Override
    public void onInfo(IMediaPlayer mp, int what, int extra) {
        MasterLog.g(LOG_TAG, "onInfo what = " + what + ", extra = " + extra);
        // Buffering start and end map to stalled and resume events; rendering start also emits the
        // prepare-play state. Other info codes are only logged.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                eventEmitter.receiveEvent(getId(), Events.EVENT_STALLED.toString(), Arguments.createMap());
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                eventEmitter.receiveEvent(getId(), Events.EVENT_RESUME.toString(), Arguments.createMap());
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                eventEmitter.receiveEvent(getId(), Events.EVENT_READY_FOR_DISPLAY.toString(), Arguments.createMap());
                emitStateChange(STATE.STATE_LOAD_PREPARE_PLAY);
                break;
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                   int sar_num, int sar_den) {
        MasterLog.g(LOG_TAG, "onVideoSizeChanged width = " + width + ", height = " + height + ",sar_num = " + sar_num + ",sar_den = " + sar_den);
    }

    /** Controls **/

    private void initMediaController() {
        if (mediaController == null) {
            mediaController = new MediaController(getContext());
        }
    }

    /**
     * Hides controls, clears prepared before releasing the presenter so later modifiers leave it
     * alone, leaves fullscreen, then unregisters the host listener. Fullscreen is undone before
     * themedReactContext is cleared because setFullscreen reads the activity from it.
     */
    public void release() {
        if (mediaController != null) {
            mediaController.hide();
        }

        if (presenter != null) {
            prepared = false;
            releasePresenter();
        }

        if (fullscreen) {
            setFullscreen(false);
        }

        if (themedReactContext != null) {
            themedReactContext.removeLifecycleEventListener(this);
            themedReactContext = null;
        }
    }

    private void releasePresenter() {
        presenter.release();
    }

    /** Props **/

    public void setSrcUriString(BaseVideoBean videoBean) {
        this.videoBean = videoBean;
    }
    /**
     * Hands the bean straight to the presenter; onAttachedToWindow calls it with whatever
     * setSrcUriString stored.
     */
    public void setSrc(BaseVideoBean videoBean) {
        presenter.playVideo(videoBean);
    }

    public void setTitle(String title) {
    }

    /**
     * Stores the mode on the UI thread and redraws only once prepared; the mode is not passed to
     * the presenter here.
     */
    public void setResizeModeModifier(final ScalableType resizeMode) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scalableType = resizeMode;
                if (prepared) {
                    invalidate();
                }
            }
        });
    }

    /**
     * While prepared, forwards repeat to the presenter's auto-play; before that it is only stored,
     * and applyModifiers passes it on after prepare.
     */
    public void setRepeatModifier(boolean repeat) {
        looping = repeat;
        if (prepared) {
            presenter.setAutoPlay(repeat);;
        }
    }

    /**
     * Acts only after prepare and only when the player's state differs from the request. Pausing a
     * playing player emits pause; starting a stopped one emits playing, clears completed,
     * reapplies a changed rate and restarts the progress loop. Keep-screen-on then follows the
     * paused flag in both cases.
     */
    public void setPausedModifier(final boolean paused) {
        this.paused = paused;

        if (prepared) {
            if (this.paused) {
                if (isPlaying()) {
                    MasterLog.g(LOG_TAG, "pause");
                    pause();
                    emitStateChange(STATE.STATE_PAUSE);
                }
            } else {
                if (!isPlaying()) {
                    MasterLog.g(LOG_TAG, "start");
                    start();
                    emitStateChange(STATE.STATE_PLAYING);
                    completed = false;

                    if (rate != appliedRate) {
                        setRateModifier(rate);
                    }

                    // Needed because the progress chain ends itself whenever it sees a pause or
                    // completion.
                    magicHandler.post(progressRunnable);
                }
            }

            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setKeepScreenOn(!DYRCTVideoView.this.paused);
                }
            });
        }
    }

    /**
     * Scales volume by the pan's distance from centre and rounds to one decimal, half up; e.g.
     * volume 1.0 and pan -0.25 give 0.75, which becomes 0.8.
     */
    private float getEffectiveVolume() {
        float effectiveVolume = volume * (1 - Math.abs(stereoPan));
        // 四舍五入
        BigDecimal decimal = new BigDecimal(effectiveVolume);
        effectiveVolume = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return effectiveVolume;
    }

    /**
     * While prepared, passes mute to the presenter; the volume and stereo pan setters also go
     * through here, so they take effect only after prepare.
     */
    public void setMutedModifier(final boolean muted) {
        this.muted = muted;
        if (prepared) {
            presenter.setMuted(muted);
            if (this.muted || this.stereoPan < 0) {
            } else if (this.stereoPan > 0) {
            }
        }
    }

    /**
     * Stores the volume and reuses the mute path.
     */
    public void setVolumeModifier(float volume) {
        this.volume = volume;
        setMutedModifier(this.muted);
    }

    public void setStereoPan(float stereoPan) {
        this.stereoPan = stereoPan;
        setMutedModifier(this.muted);
    }

    public void setProgressUpdateInterval(final float progressUpdateInterval) {
        this.progressUpdateInterval = progressUpdateInterval;
    }

    /**
     * Stores the requested rate. Once prepared, on Android 6.0 or later and when not paused, it is
     * copied to appliedRate, which stops setPausedModifier from calling here again; on older
     * versions a message is logged instead.
     */
    public void setRateModifier(final float rate) {
        this.rate = rate;
        if (prepared) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!this.paused) {
                    try {
                        this.appliedRate = rate;
                    } catch (Exception e){
                        MasterLog.f("DYRCTVideo", "Unable to set rate, unsupported on this device");
                    }
                }
            } else {
                MasterLog.f("DYRCTVideo", "Setting playback rate is not yet supported on Android versions below 6.0");
            }
        }
    }

    /**
     * Acts only when the state changes. The field is updated even when the React context has no
     * current activity, so a repeat of the same call then does nothing. Each direction sends its
     * will and did events around the change to the decor view flags.
     */
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen != this.fullscreen) {
            this.fullscreen = fullscreen;
            Activity activity = themedReactContext.getCurrentActivity();
            if (activity != null) {
                View decorView = activity.getWindow().getDecorView();
                if (this.fullscreen) {
                    int uiOptions;
                    // Immersive sticky exists from KitKat onward; older versions get
                    // hide-navigation and fullscreen only.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    } else {
                        uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN;
                    }
                    eventEmitter.receiveEvent(getId(), Events.EVENT_FULLSCREEN_WILL_PRESENT.toString(), null);
                    decorView.setSystemUiVisibility(uiOptions);
                    eventEmitter.receiveEvent(getId(), Events.EVENT_FULLSCREEN_DID_PRESENT.toString(), null);
                } else {
                    eventEmitter.receiveEvent(getId(), Events.EVENT_FULLSCREEN_WILL_DISMISS.toString(), null);
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    eventEmitter.receiveEvent(getId(), Events.EVENT_FULLSCREEN_DID_DISMISS.toString(), null);
                }
            }
        }
    }

    /**
     * Replays every stored prop through its setter; onPrepared calls it, so values set before
     * prepare take effect here.
     */
    public void applyModifiers() {
        setResizeModeModifier(scalableType);
        setRepeatModifier(looping);
        setPausedModifier(paused);
        setMutedModifier(muted);
        setProgressUpdateInterval(progressUpdateInterval);
        setRateModifier(rate);
    }


    /**
     * onHostPause and onHostResume read this; when it is true, a host pause leaves playback
     * running.
     */
    public void setPlayInBackground(boolean playInBackground) {
        this.playInBackground = playInBackground;
    }

    /**
     * Read only on touch and in onPrepared, so controls enabled after prepare first appear on the
     * next touch.
     */
    public void setControls(boolean controls) {
        this.controlsEnabled = controls;
    }

    /**
     * MediaPlayerControl methods used by the MediaController; these forward to the presenter
     * without checking prepared.
     */
    @Override
    public void start() {
        presenter.play();
    }

    @Override
    public void pause() {
        presenter.pause();
    }

    @Override
    public int getDuration() {
        return presenter.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return presenter.getCurrentPosition();
    }

    /**
     * Ignored before prepare. Records the target for the seek event and clears completed when the
     * target lies before the end; e.g. at duration 60000 a seek to 30000 clears it, but a seek to
     * 60000 does not. The progress loop is not restarted here.
     */
    @Override
    public void seekTo(int pos) {
        if (prepared) {
            pendingSeekPosition = pos;
            if (presenter != null){
                presenter.seekTo(pos);
            }
            if (completed && duration != 0 && pos < duration) {
                completed = false;
            }
        }
    }

    /**
     * The presenter's started flag; setPausedModifier uses it to choose between start and pause.
     */
    @Override
    public boolean isPlaying() {
        return presenter.isStarted();
    }

    /**
     * Constant answers for the controller: no buffer percentage or audio session, and pausing and
     * seeking both ways are always allowed.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Clears prepared, so later prop changes and seeks stay local until the next onPrepared, and
     * cancels every handler task, including the progress loop and any posted controller show. The
     * presenter is not released here.
     */
    @Override
    protected void onDetachedFromWindow() {
        MasterLog.g(LOG_TAG, "onDetachedFromWindow");
        prepared = false;
        super.onDetachedFromWindow();
        setKeepScreenOn(false);
        magicHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Every attach plays the stored bean again and keeps the screen on; prepared stays false until
     * the player calls onPrepared.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MasterLog.g(LOG_TAG, "onAttachedToWindow");

        setSrc(videoBean);
        setKeepScreenOn(true);
    }

    /**
     * Activity lifecycle callbacks only log.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(){
        MasterLog.g(LOG_TAG, "onStart");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(){
        MasterLog.g(LOG_TAG, "onStop");
    }

    /**
     * Pauses when the host goes to the background, unless the pause prop is already set or
     * background play is on; pausedByHost also halts the progress loop.
     */
    @Override
    public void onHostPause() {
        MasterLog.g(LOG_TAG, "onHostPause");
        if (prepared && !paused) {
            if (!playInBackground) {
                pausedByHost = true;
                pause();
                emitStateChange(STATE.STATE_PAUSE);
            }
        }
    }

    /**
     * Clears the host pause and, under the same conditions, resumes through
     * setPausedModifier(false), which also restarts progress events.
     */
    @Override
    public void onHostResume() {
        MasterLog.g(LOG_TAG, "onHostResume");
        pausedByHost = false;
        if (prepared && !playInBackground && !paused) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DYRCTVideoView.this.setPausedModifier(false);
                }
            });
        }
    }

    /**
     * Removes the lifecycle observer added in the constructor; release is not called here.
     */
    @Override
    public void onHostDestroy() {
        MasterLog.g(LOG_TAG, "onHostDestroy");
        if (activity instanceof FragmentActivity)
            ((FragmentActivity) activity).getLifecycle().removeObserver(this);
    }

    /**
     * Sends the state's numeric code, not its name, under the state key.
     */
    private void emitStateChange(STATE stateName){
        WritableMap map = Arguments.createMap();
        map.putInt(KEY_STATE, stateName.getState());
        eventEmitter.receiveEvent(getId(), Events.EVENT_STATE_CHANGE.toString(), map);
        MasterLog.g(LOG_TAG, "onStateChange : " + stateName.getState());
    }

    /**
     * Removing any pending copy before posting collapses repeated requests into one pending pass.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();

        // Schedule an explicit measure and layout pass after each layout request.
        removeCallbacks(measureRunnable);
        post(measureRunnable);
    }

    /**
     * Measures at exactly the current width and height and lays out at the current bounds, so
     * children get laid out while this view keeps its size.
     */
    Runnable measureRunnable = new Runnable() {
        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            MasterLog.g(LOG_TAG, "measureAndLayout");
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };
}
