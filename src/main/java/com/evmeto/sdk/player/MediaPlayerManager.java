/*
 * Wraps one IjkMediaPlayer behind a queue of commands run on a private HandlerThread. Public
 * commands such as prepare, start and stop only post a Message, and MediaHandler builds,
 * configures, drives and releases the native player on that single thread, in posting order.
 * Getters marked synchronized read the player from the caller's thread, and the handler releases
 * and nulls it under the same lock. Player callbacks are forwarded to weakly held listeners. After
 * destroy the thread quits and released makes sendIfAlive drop later commands, so prepare must
 * come before start, surface and mute commands, or they find no player and do nothing.
 */
package com.evmeto.sdk.player;

import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.utils.DYTimeCostUtils;
import com.evmeto.sdk.player.listener.MediaPlayerExtListener;
import com.evmeto.sdk.player.listener.MediaPlayerListener;
import com.orhanobut.logger.MasterLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.PlayerQoS;
import tv.douyu.misc.helper.SpHelper;

public class MediaPlayerManager implements
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IjkMediaPlayer.OnInfoExtListener {

    /**
     * Codes that MediaHandler.handleMessage switches on; a code with no case falls to the default
     * branch and is ignored.
     */
    private static final int MSG_DESTROY = -1;
    private static final int MSG_PREPARE = 0;
    private static final int MSG_SET_DISPLAY = 1;
    private static final int MSG_START = 2;
    private static final int MSG_PAUSE = 3;
    private static final int MSG_STOP = 4;
    private static final int MSG_RELEASE = 5;
    private static final int MSG_CAPTURE_CACHE = 6;
    private static final int MSG_MUTE = 7;
    private static final int MSG_DISABLE_PRE_READ = 8;
    private static final int MSG_PRELOAD = 9;
    private static final int MSG_SET_SURFACE = 11;
    /**
     * Doubles as the log tag and as the thread name in debug mode, which is the only case where
     * countHandlerThreads can match a thread, since release-mode names append hashCode().
     */
    public static String TAG = "MediaPlayerManager";
    private HandlerThread handlerThread;
    private MediaHandler mediaHandler;
    /**
     * Created and released only on the handler thread; release and nulling happen inside
     * synchronized(this), but methods like seekTo and setLooping read it from the caller's thread
     * without the lock.
     */
    private IjkMediaPlayer player;
    /**
     * Reset to 0 on each prepare and refreshed in onPrepared and onVideoSizeChanged, so 0 means no
     * frame size is known yet.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    private int mode;

    /**
     * Posted 1500 ms after a preload; it queues MSG_STOP then MSG_DESTROY, so a preload ends with
     * this manager's thread quit and all later commands dropped.
     */
    private Runnable stopAndDestroyTask = new Runnable() {
        @Override
        public void run() {
            stop();
            destroy();
        }
    };

    /**
     * Field initializers such as debugMode run before this body, so the branch sees the configured
     * value; each instance starts its own thread, which keeps running until destroy is handled.
     */
    private MediaPlayerManager() {
        if (debugMode) {
            handlerThread = new HandlerThread(TAG);
        } else {
            handlerThread = new HandlerThread(TAG + hashCode());
        }
        handlerThread.start();
        mediaHandler = new MediaHandler(handlerThread.getLooper());
        captureCacheEnabled = false;
    }

    /**
     * Every call starts a new HandlerThread, so each instance needs a destroy() to stop it.
     */
    public static MediaPlayerManager create() {
        return new MediaPlayerManager();
    }

    /**
     * Counts live threads named exactly TAG and logs the number; release-mode threads carry a hash
     * suffix and are never counted.
     */
    private void countHandlerThreads() {
        Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
        int count = 0;
        for (Thread th : threadSet) {
            if (TextUtils.equals(th.getName(), TAG)) {
                count++;
            }
        }
        MasterLog.f(TAG, "Singlee MediaPlayerManager HandleThread count: " + count);
    }

    /**
     * A null url is ignored; the handler releases any current player and starts a short preload,
     * see MSG_PRELOAD.
     */
    public void preload(String url) {
        if (url != null) {
            Message message = mediaHandler.obtainMessage(MSG_PRELOAD);
            message.obj = url;
            sendIfAlive(message);
        }
    }

    /**
     * A null params is ignored; unlike the other commands this posts with mediaHandler.sendMessage
     * directly instead of going through sendIfAlive.
     */
    public void prepare(MediaParams params) {
        if (params != null) {
            Message message = mediaHandler.obtainMessage(MSG_PREPARE);
            message.obj = params;
            mediaHandler.sendMessage(message);
        }
    }

    /**
     * Only queues the start; if no player exists when the message is handled nothing happens, and
     * onPrepared also calls start on its own.
     */
    public void start() {
        DYTimeCostUtils.mark("call player start");
        Message message = mediaHandler.obtainMessage(MSG_START);
        sendIfAlive(message);
    }

    public void pause() {
        Message message = mediaHandler.obtainMessage(MSG_PAUSE);
        sendIfAlive(message);
    }

    /**
     * The flag travels boxed in msg.obj and is unboxed on the handler thread.
     */
    public void setDisablePreReadOnPause(boolean isDis) {
        Message message = mediaHandler.obtainMessage(MSG_DISABLE_PRE_READ);
        message.obj = isDis;
        sendIfAlive(message);
    }

    /**
     * Removing the pending stopAndDestroyTask means a preload followed by this stop is not
     * followed by an automatic destroy; the debug error injection is cancelled too.
     */
    public void stop() {
        mediaHandler.removeCallbacks(stopAndDestroyTask);
        Message message = mediaHandler.obtainMessage(MSG_STOP);
        sendIfAlive(message);
        if (debugMode && debugRunnable != null) {
            mediaHandler.removeCallbacks(debugRunnable);
        }
    }

    /**
     * Handled as release, queue clear, thread quit and released = true, in that order.
     */
    public void destroy() {
        Message message = mediaHandler.obtainMessage(MSG_DESTROY);
        sendIfAlive(message);
    }

    /**
     * A null surface clears the output; a non-null but invalid surface is ignored on the handler
     * thread and the previous one stays.
     */
    public void setSurface(Surface surface) {
        Message message = mediaHandler.obtainMessage(MSG_SET_SURFACE);
        message.obj = surface;
        sendIfAlive(message);
    }

    public void setDisplay(SurfaceHolder holder) {
        Message message = mediaHandler.obtainMessage(MSG_SET_DISPLAY);
        message.obj = holder;
        sendIfAlive(message);
    }

    public void captureCache(String path) {
        Message message = mediaHandler.obtainMessage(MSG_CAPTURE_CACHE);
        message.obj = path;
        sendIfAlive(message);
    }

    public void setMute(boolean isMute) {
        Message message = mediaHandler.obtainMessage(MSG_MUTE);
        message.obj = isMute;
        sendIfAlive(message);
    }

    /**
     * Written only by the handler thread in MSG_DESTROY; once true, every command sent through
     * sendIfAlive is silently dropped.
     */
    private boolean released;

    private void sendIfAlive(Message msg) {
        if (!released) {
            mediaHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the caller's thread at once rather than being queued, so it can act before earlier
     * queued commands.
     */
    public void clearSurface() {
        if (player != null) {
            StepLog.log(TAG, "clearSurface");
            player.setDisplay(null);
        }
    }

    /**
     * Bound to handlerThread's looper, so player creation, option setup and teardown all happen on
     * one thread, one message at a time.
     */
    private class MediaHandler extends Handler {

        private MediaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PREPARE:
                    try {
                        // Any previous player is released first so at most one native player
                        // exists per manager; sizes are cleared because they belong to the old
                        // stream.
                        StepLog.log(TAG, "prepare--- " + this);
                        videoWidth = 0;
                        videoHeight = 0;
                        synchronized (MediaPlayerManager.this) {
                            if (player != null) {
                                player.release();
                                player = null;
                            }
                        }
                        MediaParams params = (MediaParams) msg.obj;
                        long time1 = System.currentTimeMillis();
                        // The new instance is assigned outside the lock, so synchronized getters
                        // may briefly see null between release and this line.
                        player = new IjkMediaPlayer();
                        long time2 = System.currentTimeMillis();
                        StepLog.log("miaokai", "播放器初始化耗时====>   " + (time2 - time1));
                        // Options come from MediaParams and one-shot flags and are set before the
                        // data source and prepareAsync below.
                        applyOptions(params);

                        player.setStdTime(stdTime);

                        // looping is the field set by setLooping, so a value chosen before prepare
                        // still reaches the new player.
                        player.setLooping(looping);
                        player.setWakeMode(DYEnvConfig.application, PowerManager.PARTIAL_WAKE_LOCK);
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setDataSource(params.url);
                        player.setOnPreparedListener(MediaPlayerManager.this);
                        player.setOnCompletionListener(MediaPlayerManager.this);
                        player.setOnBufferingUpdateListener(MediaPlayerManager.this);
                        player.setScreenOnWhilePlaying(true);
                        player.setOnSeekCompleteListener(MediaPlayerManager.this);
                        player.setOnErrorListener(MediaPlayerManager.this);
                        player.setOnInfoListener(MediaPlayerManager.this);
                        player.setOnVideoSizeChangedListener(MediaPlayerManager.this);
                        player.setOnInfoExtListener(MediaPlayerManager.this);
                        // prepareAsync returns at once; onPrepared arrives later and starts
                        // playback. Capture cache is enabled only if enableCaptureCache ran since
                        // the last stop.
                        player.prepareAsync();
                        if (captureCacheEnabled) {
                            player.enableCaptureCache();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(player, 1, 0);
                    }
                    break;

                case MSG_SET_DISPLAY:
                    if (player != null) {
                        if (msg.obj == null) {
                            StepLog.log(TAG, "set setDisplay null");
                            player.setDisplay(null);
                        } else {
                            SurfaceHolder holder = (SurfaceHolder) msg.obj;
                            StepLog.log(TAG, "set setDisplay :" + holder);
                            player.setDisplay(holder);
                        }
                    }
                    break;

                case MSG_SET_SURFACE:
                    if (player != null) {
                        if (msg.obj == null) {
                            StepLog.log(TAG, "set surface null--- " + this);
                            player.setSurface(null);
                        } else {
                            Surface surface = (Surface) msg.obj;
                            if (surface.isValid()) {
                                StepLog.log(TAG, "set surface :" + surface);
                                player.setSurface(surface);
                            }
                        }
                    }
                    break;
                case MSG_START:
                    // Without a prepared player this is a no-op rather than an error.
                    if (player != null) {
                        StepLog.log(TAG, "start--- " + this);
                        player.start();
                    }
                    break;

                case MSG_PAUSE:
                    // Pausing is skipped unless playing, so a pause during preparation has no
                    // effect.
                    if (player != null && player.isPlaying()) {
                        StepLog.log(TAG, "pause--- " + this);
                        player.pause();
                    }
                    break;

                case MSG_MUTE:
                    // Unboxed before the null check; setMute always puts a Boolean here.
                    boolean isMute = (Boolean) msg.obj;
                    if (player != null) {
                        player.setMute(isMute);
                    }
                    break;
                case MSG_STOP:
                    // The display is detached before stop and release; captureCacheEnabled is
                    // cleared so the next prepare does not enable capture cache again.
                    synchronized (MediaPlayerManager.this) {
                        if (player != null) {
                            StepLog.log(TAG, "stop--- " + this);
                            player.setDisplay(null);
                            player.stop();
                            player.release();
                            player = null;
                            captureCacheEnabled = false;
                        }
                    }
                    break;

                case MSG_RELEASE:
                    // Unlike MSG_STOP, this resets before releasing and leaves captureCacheEnabled
                    // as is.
                    synchronized (MediaPlayerManager.this) {
                        if (player != null) {
                            StepLog.log(TAG, "release--- " + this);
                            player.reset();
                            player.release();
                            player = null;
                        }
                    }
                    break;
                case MSG_CAPTURE_CACHE:
                    String path = (String) msg.obj;
                    if (player != null) {
                        player.captureCache(path);
                    }
                    break;

                case MSG_DISABLE_PRE_READ:
                    if (player != null) {
                        player.disablePreReadOnPause((Boolean) msg.obj);
                    }
                    break;
                case MSG_PRELOAD:
                    StepLog.log(TAG, "preload--- " + this);
                    // Like prepare it replaces any current player, but registers no listeners, so
                    // no callbacks reach the MediaPlayerListener.
                    synchronized (MediaPlayerManager.this) {
                        if (player != null) {
                            player.release();
                            player = null;
                        }
                    }
                    player = new IjkMediaPlayer();
                    String url = (String) msg.obj;
                    try {
                        player.setStdTime(stdTime);
                        player.setLogEnabled(true);
                        // Only hardware decoding, logging and stdTime are set; none of
                        // applyOptions runs, so one-shot flags such as advTimeStamp stay pending.
                        player.setOption(4, "mediacodec", 1); //开启硬解
                        player.setDataSource(url);
                        player.setDisplay(null);
                        player.prepareAsync();
                        player.start();
                        // After 1500 ms the task queues stop and destroy, making preload a
                        // one-shot action that ends this manager unless stop() is called first.
                        mediaHandler.postDelayed(stopAndDestroyTask, 1500);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DESTROY:
                    StepLog.log(TAG, "destroy--- " + this);
                    // removeCallbacksAndMessages(null) drops every queued command and delayed
                    // task, including stopAndDestroyTask and debugRunnable, before the looper
                    // quits.
                    synchronized (MediaPlayerManager.this) {
                        if (player != null) {
                            player.release();
                            player = null;
                        }
                    }
                    if (mediaHandler != null) {
                        mediaHandler.removeCallbacksAndMessages(null);
                    }
                    if (handlerThread != null) {
                        handlerThread.quit();
                    }
                    released = true;
                    break;
                default:
                    break;
            }
        }

        /**
         * Maps MediaParams and the one-shot flags onto player options; it runs only from
         * MSG_PREPARE, after the new player exists.
         */
        private void applyOptions(MediaParams params) {
            // advTimeStamp is consumed here and cleared, so enableAdvTimeStamp(true) affects only
            // the next prepare.
            if (advTimeStamp) {
                advTimeStamp = false;
                player.setOption(4, "adv-set-timestamp", 1);
            }
            if (!params.audioOnly) {
                StepLog.log(TAG, "MediaPlayerManager 视频播放");
                player.setOption(4, "audio-only-media", 0);
            } else {
                StepLog.log(TAG, "MediaPlayerManager 音频播放");
                player.setOption(4, "audio-only-media", 1);
            }

            // lowLatency drives the high-bitrate option: true sets 1, false sets 0.
            if (params.lowLatency) {
                StepLog.log(TAG, "set hight bitrate true");
                player.setOption(4, "high-bitrate", 1);
            } else {
                StepLog.log(TAG, "set hight bitrate false");
                player.setOption(4, "high-bitrate", 0);
            }

            // diff_line is set to 0 only when autoPlay is false; otherwise the player's own value
            // stays.
            if (!params.autoPlay) {
                MasterLog.c(TAG, "MediaPlayerManager diff_line : 0");
                player.setOption(4, "diff_line", 0);
            }

            if (!TextUtils.isEmpty(params.userAgent)) {
                player.setOption(1, "user_agent", params.userAgent);
            }

            if (params.videoEnabled) {
                player.setOption(4, "mediacodec", 1); //开启硬解
                player.setOption(4, "mediacodec-hevc", 1); //开启hevc硬解
                player.setOption(4, "mediacodec-auto-rotate", 0); //关闭自动旋转到编码的方向
            } else {
                player.setOption(4, "mediacodec", 0); //关闭硬解
                player.setOption(4, "mediacodec-hevc", 0);
            }
            if (params.fastPlay) {
                player.setOption(4, "auto-fast-play", 1L);
            }

            // Exact float compare: any speed other than 1.0f, such as 1.5f, is applied; 1.0f
            // leaves the default.
            if (params.playbackSpeed != 1.0f) {
                player.setPlaybackRate(params.playbackSpeed);
            }

            player.setOption(4, "opensles", 0);
            // probeDisplayWindow is a one-shot request: it is passed as 1 or 0 and then cleared
            // for later prepares.
            player.setOption(4, "probe-display-window", probeDisplayWindow ? 1 : 0);
            probeDisplayWindow = false;
            player.setOption(4, "framedrop", 1);
            // With start-on-prepared at 0 the player does not start itself; onPrepared calls start
            // instead.
            player.setOption(4, "start-on-prepared", 0);
            player.setOption(1, "http-detect-range-support", 0);
            // Only the three keys below are read; any other header, including KEY_HIGH_BITRATE, is
            // ignored because the switch has no default.
            if (params.headers != null) {
                for (String key : params.headers.keySet()) {
                    String value = params.headers.get(key);
                    switch (key) {
                        case KEY_ACCEL_CACHE:
                            if (VALUE_ENABLED.equals(value)) {
                                player.setOption(4, KEY_ACCEL_CACHE, 1L);
                            }
                            break;
                        case KEY_CACHE_FILENAME:
                            if (!TextUtils.isEmpty(value)) {
                                player.setOption(1, "cache_filename", value);
                            }
                            break;
                        case KEY_LAST_PLAYTIME:
                            // "15000" sets start_time to 15000; "0", a negative number or text
                            // such as "abc" (parse fails, stays 0) sets nothing.
                            long startTime = 0;
                            try {
                                startTime = Long.parseLong(value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (startTime > 0) {
                                player.setOption(1, "start_time", startTime);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Listeners are held weakly, so the caller must keep its own strong reference or callbacks
     * silently stop once it is collected.
     */
    private WeakReference<MediaPlayerListener> listenerRef;
    private WeakReference<MediaPlayerExtListener> extListenerRef;
    private boolean looping = false;
    private boolean debugMode = DYEnvConfig.isDebug;
    private boolean captureCacheEnabled;
    private boolean probeDisplayWindow;
    private boolean advTimeStamp;

    /**
     * Passed to each new player in MSG_PREPARE and MSG_PRELOAD, so it must be set before those
     * messages are handled.
     */
    private long stdTime;

    /**
     * Only stored and returned here; -1 until setPlayType is called.
     */
    private int playType = -1;

    /**
     * Synchronized getters return false, 0, null or an empty map when no player exists, so callers
     * need no null check.
     */
    public synchronized boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public synchronized long getDuration() {
        long duration = 0;
        if (player != null) {
            duration = player.getDuration();
        }
        return duration;
    }

    public synchronized long getCurrentPosition() {
        long currentPosition = 0;
        if (player != null) {
            currentPosition = player.getCurrentPosition();
        }
        return currentPosition;
    }

    /**
     * Applied at once on the caller's thread; called before the prepare message is handled, it
     * finds no player and the value is lost.
     */
    public void setPlaybackRate(float speed) {
        if (player != null) {
            player.setPlaybackRate(speed);
        }
    }

    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public boolean hasPlayer() {
        return player != null;
    }

    /**
     * Stored for future players and applied to the current one, so it holds across prepare calls.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * The flag lasts until MSG_STOP clears it and is reapplied on each prepare meanwhile.
     */
    public void enableCaptureCache() {
        captureCacheEnabled = true;
        if (player != null) {
            player.enableCaptureCache();
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized long getVideoCachedDuration() {
        long ret = 0;
        if (player != null) {
            ret = player.getVideoCachedDuration();
        }
        return ret;
    }

    public synchronized long getAudioCachedDuration() {
        long ret = 0;
        if (player != null) {
            ret = player.getAudioCachedDuration();
        }
        return ret;
    }

    public synchronized long getPlayableDuration() {
        long ret = 0;
        if (player != null) {
            ret = player.getPlayableDuration();
        }
        return ret;
    }

    public void updateVideoPath(String path) {
        if (player != null) {
            player.updateVideoPath(path);
        }
    }

    public synchronized MediaInfo getMediaInfo() {
        MediaInfo mi = null;
        if (player != null) {
            mi = player.getMediaInfo();
        }

        return mi;
    }

    /**
     * Returns 0 when no player exists, so 0 cannot be told apart from a player's own 0 result.
     */
    public int probeLivePk(String url) {
        return player != null ? player.probe_live_pk(url) : 0;
    }

    /**
     * One-shot: consumed and cleared by the next applyOptions.
     */
    public void requestProbeDisplayWindow() {
        this.probeDisplayWindow = true;
    }

    public void setListener(MediaPlayerListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private MediaPlayerListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    public void setExtListener(MediaPlayerExtListener listener) {
        extListenerRef = new WeakReference<>(listener);
    }

    private MediaPlayerExtListener getExtListener() {
        return extListenerRef != null ? extListenerRef.get() : null;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (debugMode) {
            scheduleDebugError(mp);
        }
        mp.start();
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        MediaPlayerListener listener = getListener();
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        MediaPlayerListener listener = getListener();
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        MediaPlayerListener listener = getListener();
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        MediaPlayerListener listener = getListener();
        if (listener != null) {
            listener.onSeekComplete(mp);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        MediaPlayerListener listener = getListener();
        if (listener != null) {
            listener.onError(mp, what, extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        MediaPlayerListener listener = getListener();
        if (listener != null) {
            listener.onInfo(mp, what, extra);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        MediaPlayerListener listener = getListener();
        if (listener != null) {
            listener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
        }
    }

    @Override
    public boolean onInfoExt(IjkMediaPlayer mp, int what, Object obj) {
        MediaPlayerExtListener listener = getExtListener();
        if (listener != null) {
            listener.onInfoExt(mp, what, obj);
        }
        return true;
    }

    public synchronized PlayerQoS getCurrentPlayerQoS() {
        return player != null ? player.getCurrentPlayerQoS() : null;
    }

    public void setStdTime(long stdTime) {
        this.stdTime = stdTime;
    }

    public synchronized HashMap<String, Integer> getUserDBs() {
        // Each call without a player returns a new empty map.
        return player != null ? player.getUserDBs() : new HashMap<String, Integer>();
    }

    /**
     * Passing false only clears the flag; a player that already had enableAdvTimeStamp keeps it.
     */
    public void enableAdvTimeStamp(boolean enabled) {
        this.advTimeStamp = enabled;
        if (enabled && player != null) {
            player.enableAdvTimeStamp();
        }
    }

    /**
     * Debug-only error injection read from the "DebugSp" preferences: with the switch on and code
     * 5 stored, the listener gets onError(mp, -10000, 5) 3000 ms after prepare; with the switch
     * off any pending injection is cancelled and dropped.
     */
    private void scheduleDebugError(IMediaPlayer player) {
        SpHelper sp = new SpHelper("DebugSp");
        if (sp.getBoolean("player_error_switch", false)) {
            int error = sp.getInt("player_error_code", 0);
            if (error != 0) {
                if (debugRunnable == null) {
                    debugRunnable = new DebugRunnable(player);
                }
                // The single runnable is removed before reposting, so repeated prepares leave at
                // most one pending injection, aimed at the latest player.
                mediaHandler.removeCallbacks(debugRunnable);
                debugRunnable.player = player;
                debugRunnable.setErrorCode(error);
                mediaHandler.postDelayed(debugRunnable, 3000);
            }
        } else if (debugRunnable != null) {
            mediaHandler.removeCallbacks(debugRunnable);
            debugRunnable = null;
        }
    }

    private DebugRunnable debugRunnable;

    /**
     * Reused across prepares; player and errorCode are overwritten before each post.
     */
    private class DebugRunnable implements Runnable {

        private int errorCode;
        private IMediaPlayer player;

        DebugRunnable(IMediaPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            MediaPlayerListener listener = getListener();
            if (listener != null) {
                listener.onError(player, -10000, errorCode);
            }
        }

        void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    /**
     * Header keys read by applyOptions from MediaParams.headers; VALUE_ENABLED is the only value
     * that turns on KEY_ACCEL_CACHE.
     */
    public static final String KEY_LAST_PLAYTIME = "last_playtime";
    public static final String KEY_ACCEL_CACHE = "accel-cache";
    public static final String VALUE_ENABLED = "1";
    public static final String KEY_CACHE_FILENAME = "cache_filename";
    public static final String KEY_HIGH_BITRATE = "high-bitrate";
}
