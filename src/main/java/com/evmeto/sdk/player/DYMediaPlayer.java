/*
 * Wraps a MediaPlayerManager as a player that opens a live stream or file, tracks its own state,
 * and relays the manager's callbacks to one MediaPlayerListener. The constructor registers this
 * object as both the manager's listener and its extension listener, so every callback lands in the
 * onXxx methods. Those methods update playerState, buffering and video size before the dispatch
 * methods forward each event. Two state fields work together: playerState is what the player is
 * doing, and targetState is what the caller last asked for. onPrepared reads targetState to start
 * or pause, and replays a stored seek. A Surface, SurfaceTexture or SurfaceHolder may be supplied
 * before or after openVideo, and non-default player types are kept one per type in a static map.
 */
package com.evmeto.sdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.wifi.WifiManager;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.sdk.player.listener.MediaPlayerExtListener;
import com.evmeto.sdk.player.listener.MediaPlayerListener;
import com.orhanobut.logger.MasterLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.PlayerQoS;

public class DYMediaPlayer implements MediaPlayerExtListener, MediaPlayerListener {

    public static final String TAG = "DYMediaPlayer";
    /**
     * Holds one live instance per non-default PlayerType. The constructor fills it and destroy
     * removes the entry for the player's type; default players are never stored.
     */
    protected static Map<PlayerType, DYMediaPlayer> players = new HashMap<>();

    private MediaPlayerManager playerManager;
    protected MediaPlayerListener listener;
    private SurfaceHolder surfaceHolder;
    /**
     * A Surface counts as owned here only when it was built from surfaceTexture, so every release
     * check requires both fields to be non-null.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface; // 渲染视频数据到此处
    private WifiManager.WifiLock wifiLock;

    /**
     * playerState follows the manager's real progress, while targetState records the last start or
     * pause request so that onPrepared can honor it once preparation ends.
     */
    private int playerState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private long openTimeMillis;

    protected int videoWidth;
    protected int videoHeight;

    /**
     * STATE_INVALID as a targetState means an open was attempted with a null url; the surface
     * setters see it and retry openVideo.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_INVALID = 6;

    protected boolean looping;
    private boolean buffering; // 是否在缓冲数据
    private boolean lowLatency;
    private boolean autoPlay = true;
    private boolean videoEnabled = true;
    private boolean audioOnly;
    private boolean keepScreenOn;
    private boolean fastPlay;
    private String userAgent;
    // 直播流url，或点播的文件路径
    protected String dataSource;
    private long pendingSeekMs; // 缓存seek的进度
    private float playbackSpeed = 1.0f;
    /**
     * getDuration reuses this field for the last duration it read, or -1 when the player is not in
     * a playback state; reset also sets it to -1.
     */
    private long lastPositionMs;
    private boolean muted;
    private int renderMode; // 缩放模式
    private int renderParam;
    /**
     * Holds the extension callbacks, keyed by the what code passed to onInfoExt. It is created on
     * first use and dropped by destroy.
     */
    private SparseArray<OnInfoExtListener> infoListeners;
    private PlayerType playerType;

    /**
     * Builds a fresh manager and routes its callbacks here. For a non-default type, any existing
     * player of that type is destroyed before this one goes into the map. That order matters:
     * destroy removes the map entry for its type, so doing it after the put would drop the new
     * player.
     */
    public DYMediaPlayer(PlayerType type) {
        MediaPlayerManager manager = MediaPlayerManager.create();
        manager.setListener(this);
        manager.setExtListener(this);
        if (type == PlayerType.PLAYER_DEFAULT) {
            StepLog.log(TAG, "DYMediaPlayer new Default Player ----" + this);
        } else {
            StepLog.log(TAG, "DYMediaPlayer new Player type : " + type + " --- " + this);
            DYMediaPlayer oldPlayer = players.get(type);
            if (oldPlayer != null) {
                oldPlayer.destroy();
            }
            players.put(type, this);
        }
        this.playerType = type;
        this.playerManager = manager;
    }

    /**
     * Returns the stored player of this type, or builds one. Default players are never stored, so
     * PLAYER_DEFAULT always yields a new instance.
     */
    public static DYMediaPlayer obtain(PlayerType type) {
        DYMediaPlayer player = players.get(type);
        if (player == null) {
            player = new DYMediaPlayer(type);
        }
        return player;
    }

    public DYMediaPlayer() {
        this(PlayerType.PLAYER_DEFAULT);
    }

    /**
     * Clearing listener first turns every dispatch method into a no-op from here on. A Surface is
     * released only when it was built here from a SurfaceTexture; a caller's Surface is left
     * alone.
     */
    public void destroy() {
        StepLog.log(TAG, "destroy ---" + this);
        listener = null;
        if (infoListeners != null) {
            infoListeners.clear();
            infoListeners = null;
        }
        playerManager.stop();
        playerManager.destroy();
        players.remove(getPlayerType());
        if (surface != null && surfaceTexture != null) {
            surface.release();
            surface = null;
            surfaceTexture = null;
        }
        renderMode = 0;
        looping = false;
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    // 打开直播流
    public void openVideo(String url) {
        StepLog.log(TAG, "openVideo url : " + url + "   " + this);
        // A null url changes only targetState, which marks the open as pending. The next
        // setSurface, setSurfaceTexture or setDisplay call runs openVideo again with the stored
        // dataSource; if that is still null, the open stays pending.
        if (url == null) {
            targetState = STATE_INVALID;
        } else {
            this.dataSource = url;
            StepLog.log(TAG, "openVideo succeed ---" + this +
                    "  mSurfaceHolder :" + surfaceHolder);
            // Start time for the prepare duration that onPrepared logs.
            openTimeMillis = System.currentTimeMillis();
            audioOnly = false;
            // 初始化
            MediaParams params = new MediaParams.Builder()
                    .setUrl(url)
                    .setVideoEnabled(videoEnabled)
                    .setAudioOnly(false) // 只播放音频
                    .setLowLatency(lowLatency)
                    .setAutoPlay(autoPlay)
                    .setFastPlay(fastPlay)
                    .setUserAgent(userAgent)
                    .setScale(renderMode, renderParam)
                    .setPlaybackSpeed(playbackSpeed)
                    .build();
            // prepare receives the options as they stand now. Setters called afterwards affect
            // only the next open, except setPlaybackSpeed, which also reaches a player that
            // already exists.
            playerManager.prepare(params);
            // 设置播放数据接收者
            if (surface != null) {
                // A Surface wins over a SurfaceHolder when both are set. With neither, the manager
                // gets no output until a surface setter supplies one.
                playerManager.setSurface(surface);
            } else if (surfaceHolder != null) {
                playerManager.setDisplay(surfaceHolder);
            }
            // OPENING keeps isInPlaybackState false until onPrepared. A targetState of PREPARED is
            // neither a start nor a pause request, so onPrepared calls pause() unless start() was
            // called first.
            playerState = STATE_OPENING;
            targetState = STATE_PREPARED;
        }
    }

    /**
     * Opens with video disabled and audio-only set, but passes none of the other stored options
     * and attaches no surface. It leaves targetState as it was, so onPrepared pauses unless
     * start() was requested.
     */
    public void openAudio(String url) {
        StepLog.log(TAG, "openAudio url : " + url + "   " + this);
        if (url == null) {
            targetState = STATE_INVALID;
        } else {
            this.dataSource = url;
            playerState = STATE_INVALID;
            audioOnly = true;
            MediaParams params = new MediaParams.Builder()
                    .setUrl(url)
                    .setVideoEnabled(false)
                    .setAudioOnly(true)
                    .build();
            playerManager.prepare(params);
            playerState = STATE_OPENING;
        }
    }

    /**
     * Creates and acquires a full-mode Wi-Fi lock from DYEnvConfig.context only when none is held.
     * It does nothing if the system service is unavailable.
     */
    private void acquireWifiLock() {
        if (wifiLock == null) {
            WifiManager manager = (WifiManager) DYEnvConfig.context.getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
                wifiLock.acquire();
            }
        }
    }

    /**
     * Setting the field back to null lets acquireWifiLock create a new lock later.
     */
    private void releaseWifiLock() {
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    /**
     * The next openVideo overwrites this flag with false, and the next openAudio overwrites it
     * with true.
     */
    public void setAudioOnly(boolean isPlayAudioOnly) {
        audioOnly = isPlayAudioOnly;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * Takes effect at the next openVideo; openAudio always disables video regardless of this flag.
     */
    public void setVideoEnabled(boolean enableVideo) {
        videoEnabled = enableVideo;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * The speed is stored for the next openVideo and, when the manager already holds a player,
     * applied to it at once.
     */
    public void setPlaybackSpeed(float speed) {
        this.playbackSpeed = speed;
        if (playerManager.hasPlayer()) {
            playerManager.setPlaybackRate(this.playbackSpeed);
        }
    }

    public void setLowLatency(boolean lowLatency) {
        this.lowLatency = lowLatency;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void enableFastPlay() {
        this.fastPlay = true;
    }

    /**
     * Both values go into MediaParams.setScale at the next openVideo. reset puts both back to 0,
     * while destroy resets only renderMode.
     */
    public void setRenderParams(int scaleMode, int transformMode) {
        renderMode = scaleMode;
        renderParam = transformMode;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isAspectFill() {
        return renderMode == 1;
    }

    public void setReduceBuffer(boolean open) {
        if (playerManager.hasPlayer())
            playerManager.setMute(open);
    }

    /**
     * targetState is set even when nothing is playing, so a player that is still opening ends up
     * paused by onPrepared instead of started.
     */
    public void pause() {
        if (isInPlaybackState() && playerManager.isPlaying()) {
            playerManager.pause();
            playerState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Stops the manager and returns the state and stream options to their field defaults, with
     * lastPositionMs at -1. It keeps the listener, surfaces, looping, videoEnabled, audioOnly,
     * pendingSeekMs and the info listeners.
     */
    public void reset() {
        StepLog.log(TAG, "stopPlayback----" + this);

        playerManager.stop();
        playerState = STATE_IDLE;
        targetState = STATE_IDLE;
        buffering = false;
        lowLatency = false;
        muted = false;
        autoPlay = true;
        renderParam = 0;
        fastPlay = false;
        dataSource = null;
        userAgent = null;
        playbackSpeed = 1.0f;
        lastPositionMs = -1;
        renderMode = 0;
    }

    public void setBackgroundPlay(boolean backgroundPlay) {
        playerManager.setDisablePreReadOnPause(backgroundPlay);
    }

    /**
     * Before preparation this changes only targetState. onPrepared then calls start() again, and
     * that call goes through because the state is PREPARED by then.
     */
    public void start() {
        if (isInPlaybackState()) {
            playerManager.start();
            playerState = STATE_STARTED;
        }
        targetState = STATE_STARTED;
    }

    /**
     * Keeps one Surface per texture. The same texture reuses the current Surface, a different one
     * releases the old Surface and wraps the new texture, and null releases the owned Surface and
     * passes null on. For example, two calls with texture A create one Surface; a later call with
     * B releases it and builds another.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture != null) {
            if (surfaceTexture != this.surfaceTexture) {
                this.surfaceTexture = surfaceTexture;
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
            }
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
        } else {
            if (surface != null && this.surfaceTexture != null) {
                surface.release();
            }
            surface = null;
            this.surfaceTexture = null;
        }
        // A pending open is retried, and openVideo attaches the new surface itself. Otherwise the
        // surface goes straight to the manager.
        if (targetState == STATE_INVALID) {
            openVideo(dataSource);
        } else {
            playerManager.setSurface(surface);
        }
    }

    public void setSurface(Surface surface) {
        // A Surface made here from a texture is ours to release; one passed in belongs to the caller.
        if (this.surface != null && this.surfaceTexture != null && this.surface != surface) {
            this.surface.release();
        }
        // Clearing surfaceTexture marks the new Surface as the caller's, so later release checks
        // skip it.
        this.surfaceTexture = null;
        this.surface = surface;
        if (targetState == STATE_INVALID) {
            openVideo(dataSource);
        } else {
            playerManager.setSurface(this.surface);
        }
    }

    // 清除surface
    public void clearSurface2() {
        if (MasterLog.isEnabled()) {
            MasterLog.g(MediaPlayerLog.TAG, "clearSurface(): " + this);
        }
        // The manager is detached before the owned Surface is released. All three output
        // references end up null, so the next openVideo attaches no output.
        playerManager.clearSurface();
        if (this.surface != null && this.surfaceTexture != null) {
            this.surface.release();
        }
        this.surface = null;
        this.surfaceHolder = null;
        this.surfaceTexture = null;
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        StepLog.log(TAG, "setDisplay ---" + surfaceHolder + " currentState :" + playerState);
        if (surfaceHolder != null) {
            this.surfaceHolder = surfaceHolder;
        } else {
            this.surfaceHolder = null;
        }
        // Uses the same pending-open retry as the other surface setters; openVideo uses this
        // holder only when no Surface is set.
        if (targetState == STATE_INVALID) {
            openVideo(dataSource);
        } else {
            playerManager.setDisplay(this.surfaceHolder);
        }
    }

    // 返回当前播放位置
    public int getCurrentPosition() {
        // Reports 0 whenever isInPlaybackState is false, for example while opening or after an
        // error.
        return isInPlaybackState() ? (int) playerManager.getCurrentPosition() : 0;
    }

    // 返回预加载数据的持续时间
    public int getBufferedPosition() {
        // Negative values from the manager are reported as 0.
        long position = playerManager.getPlayableDuration();
        if (position < 0) {
            position = 0;
        }
        return (int) position;
    }

    /**
     * Returns the manager's duration cast to int, or -1 outside a playback state; either value is
     * also kept in lastPositionMs.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            lastPositionMs = playerManager.getDuration();
            return (int) lastPositionMs;
        } else {
            lastPositionMs = -1;
        }
        return (int) lastPositionMs;

    }

    /**
     * Clamps the target to the duration: with a duration of 60000, seekTo(90000) seeks to 60000.
     * Before preparation the value is stored and onPrepared replays it. A stored 0 counts as no
     * pending seek, so an early seek to 0 is not replayed.
     */
    public void seekTo(long second) {
        MasterLog.d(TAG, "seekTo : " + second + " --- " + this);
        if (isInPlaybackState()) {
            long duration = playerManager.getDuration();
            if (second > duration) second = duration;
            playerManager.seekTo(second);
            pendingSeekMs = 0;
        } else {
            // seek requests made before the player is prepared are stored
            pendingSeekMs = second;
        }
    }

    /**
     * reset clears this flag without calling the manager, so the manager's mute setting survives a
     * reset.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        playerManager.setMute(muted);
    }

    /**
     * Every state except error, idle and opening counts, and only while the manager holds a
     * player. This check gates start, pause, seekTo, the position reads and getDuration.
     */
    public boolean isInPlaybackState() {
        return (playerManager.hasPlayer() &&
                playerState != STATE_ERROR &&
                playerState != STATE_IDLE &&
                playerState != STATE_OPENING);
    }

    public boolean isPrepared() {
        return playerState == STATE_PREPARED;
    }

    public boolean isStopped() {
        return playerState == STATE_IDLE;
    }

    public boolean isPlaying() {
        return playerState == STATE_STARTED;
    }

    public boolean isCompleted() {
        return playerState == STATE_COMPLETED;
    }

    public boolean isHardwareDecoding() {
        return playerManager.isPlaying();
    }

    public boolean isBuffering() {
        return buffering;
    }

    public int getIntOption(String key) {
        if (playerManager.hasPlayer()) {
            return playerManager.probeLivePk(key);
        } else {
            return 0;
        }
    }

    public void clearCache() {
        playerManager.requestProbeDisplayWindow();
    }


    public PlayerQoS getPlayerQoS() {
        if (playerManager != null) {
            return playerManager.getCurrentPlayerQoS();
        }
        return null;
    }

    public void setBufferSize(long time) {
        if (playerManager != null) playerManager.setStdTime(time);
    }

    public void setFrameDrop(boolean autoDrop) {
        if (playerManager != null) playerManager.enableAdvTimeStamp(autoDrop);
    }


    /**
     * A second listener for the same key replaces the first. onInfoExt calls only the listener
     * matching the event's what code.
     */
    public void setInfoListener(int key, OnInfoExtListener listener) {
        if (infoListeners == null) {
            infoListeners = new SparseArray<>();
        }
        infoListeners.put(key, listener);
    }

    public void setUserAgent(String ua) {
        userAgent = ua;
    }

    public HashMap<String, Integer> getStatistics() {

        if (playerManager != null) {
            return playerManager.getUserDBs();
        }
        return new HashMap<>();
    }

    public void shutdownManager() {
        if (playerManager != null) {
            playerManager.enableCaptureCache();
        }
    }

    public void setOption(String key) {
        if (playerManager.hasPlayer()) {
            playerManager.captureCache(key);
        }
    }

    /*
     *  获取播放视频的分辨率
     */
    public Size getVideoSize() {
        return new Size(videoWidth, videoHeight);
    }

    /**
     * The state becomes PREPARED first, so the replayed seekTo and the following start or pause
     * pass isInPlaybackState; seekTo also clears pendingSeekMs. The caller's onPrepared is
     * dispatched last, after the player already reflects the requested state.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        StepLog.log(TAG, "onPrepared");
        StepLog.logWithState(TAG, StepLog.STATE.SUCCESS, "consume time for Prepared is " +
                (System.currentTimeMillis() - openTimeMillis));
        playerState = STATE_PREPARED;
        if (pendingSeekMs != 0) {
            seekTo(pendingSeekMs);
        }
        if (targetState == STATE_STARTED) {
            start();
        } else {
            pause();
        }
        dispatchPrepared(mp);
    }

    /**
     * Stores the size for getVideoSize before forwarding the event; until the first call,
     * getVideoSize reports 0x0.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        MasterLog.g(TAG, String.format(Locale.getDefault(), "onVideoSizeChanged: (%dx%d)", width, height));
        this.videoWidth = width;
        this.videoHeight = height;
        dispatchVideoSizeChanged(mp, width, height, sar_num, sar_den);

    }

    /**
     * Both fields become COMPLETED, which still counts as a playback state, so position, duration
     * and seeking keep working afterwards.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        StepLog.log(TAG, "onCompletion duration: " + mp.getDuration());
        playerState = STATE_COMPLETED;
        targetState = STATE_COMPLETED;
        dispatchCompletion(mp);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        StepLog.log(TAG, "onBufferingUpdate percent :" + percent);
        dispatchBufferingUpdate(mp, percent);
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        StepLog.log(TAG, "onSeekComplete ");
        dispatchSeekComplete(mp);
    }

    /**
     * Only the code -10000 moves both states to ERROR, which blocks start, seeking and the
     * position reads. Every error, including that one, is forwarded to the listener.
     */
    @Override
    public void onError(IMediaPlayer mp, int what, int extra) {
        StepLog.log(TAG, "onError what:" + what + " --- extra:" + extra);
        if (what == -10000) {
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
        }
        dispatchError(mp, what, extra);
    }

    /**
     * Buffering start and end events toggle the flag that isBuffering reports; every event is then
     * forwarded.
     */
    @Override
    public void onInfo(IMediaPlayer mp, int what, int extra) {
        if (what != 600) { // onInfo 600 不打印日志
            StepLog.log(TAG, "onInfo what:" + what + " --- extra:" + extra);
        }
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            buffering = true;
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            buffering = false;
        }
        dispatchInfo(mp, what, extra);
    }

    /**
     * Extension events go only to the listener registered for their what code, never to the main
     * listener.
     */
    @Override
    public void onInfoExt(IjkMediaPlayer mp, int what, Object obj) {
        if (infoListeners != null && infoListeners.get(what) != null) {
            infoListeners.get(what).onInfoExt(what, obj);
        }
    }

    @Override
    public void onMessage(String msg) {
    }

    /**
     * Subclasses may override these dispatch hooks. Each one is a no-op while listener is null, as
     * it is after destroy.
     */
    protected void dispatchPrepared(IMediaPlayer mp) {
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    protected void dispatchVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        if (listener != null) {
            listener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
        }
    }

    protected void dispatchCompletion(IMediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    protected void dispatchBufferingUpdate(IMediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    protected void dispatchSeekComplete(IMediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete(mp);
        }
    }

    protected void dispatchError(IMediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError(mp, what, extra);
        }
    }

    protected void dispatchInfo(IMediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onInfo(mp, what, extra);
        }
    }

    /**
     * Receives extension info events, registered per what code through setInfoListener.
     */
    public interface OnInfoExtListener{
        void onInfoExt(int what, Object obj);
    }
}
