/*
 * Video-on-demand player built on DYMediaPlayer that relays player events to callers on the main
 * thread. The superclass calls the dispatch methods, and each one posts a Runnable to mainHandler.
 * That Runnable notifies the single inherited listener field, then the head of the listeners list,
 * which is the most recently added listener. Errors are filtered before posting, reset drops
 * events still queued, and destroy empties the list.
 */
package com.evmeto.sdk.player.vod;

import android.os.Handler;
import android.os.Looper;

import com.evmeto.sdk.player.DYMediaPlayer;
import com.evmeto.sdk.player.PlayerType;
import com.evmeto.sdk.player.listener.MediaPlayerListener;
import com.orhanobut.logger.MasterLog;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DYVodPlayer extends DYMediaPlayer {
    private static final String TAG2 = "DYVodPlayer";


    /**
     * Returns the player stored in the shared players map for this type, or constructs a new one
     * when the map has none. It is synchronized on the class together with acquireWifiLock.
     */
    public static synchronized DYVodPlayer getInstance(PlayerType type) {
        DYVodPlayer player = (DYVodPlayer) players.get(type);
        if (player == null) {
            player = new DYVodPlayer(type);
        }
        return player;
    }

    /**
     * Returns the PLAYER_VOD instance through getInstance.
     */
    public static synchronized DYVodPlayer acquireWifiLock() {
        DYVodPlayer player = getInstance(PlayerType.PLAYER_VOD);
        return player;
    }


    /**
     * Bound to the main looper, so every dispatched event reaches listeners on the main thread,
     * whichever thread the player reports from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Newest listener first; the dispatch methods notify only index 0.
     */
    private List<MediaPlayerListener> listeners = new ArrayList<>();

    public DYVodPlayer() {
        this(PlayerType.PLAYER_VOD);
    }



    public DYVodPlayer(PlayerType type) {
        super(type);
    }

    public void addListener(MediaPlayerListener listener) {
        // Duplicates are skipped and new entries go to the front, so the newest listener is the
        // one that receives events. Removing it hands events back to the previous head.
        if (!listeners.contains(listener)) {
            listeners.add(0, listener);
        }
    }

    public void removeListener(MediaPlayerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void openVideo(String path) {
        super.openVideo(path);
    }

    @Override
    public void reset() {
        super.reset();
        // A null token removes every pending callback, so events queued before reset are not
        // delivered after it.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void releaseWifiLock() {
        // Clears only the single inherited listener; entries in listeners keep receiving events.
        this.listener = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // After the superclass tears down, the list is emptied, so Runnables that run later find
        // no list entry to notify.
        listeners.clear();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void seekTo(long position) {
        super.seekTo(position);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
    }

    @Override
    public void onError(IMediaPlayer mp, int what, int extra) {
        super.onError(mp, what, extra);
    }

    @Override
    public void onInfo(IMediaPlayer mp, int what, int extra) {
        super.onInfo(mp, what, extra);

        // Buffering start and end are also logged after the superclass has handled the info event.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            MasterLog.g(TAG2, "onPlayerBufferingStart()");
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            MasterLog.g(TAG2, "onPlayerBufferingEnd()");
        }
    }

    @Override
    protected void dispatchPrepared(IMediaPlayer mp) {
        // The listener fields are read when the Runnable runs on the main thread, not when it is
        // posted, so listener changes made in between take effect.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onPrepared(mp);
                }
                
                if(listeners != null && !listeners.isEmpty()){
                    listeners.get(0).onPrepared(mp);
                }
            }
        });

    }

    @Override
    protected void dispatchVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
                }
                
                if(listeners != null && !listeners.isEmpty()){
                    listeners.get(0).onVideoSizeChanged(mp, width, height, sarNum, sarDen);
                }
            }
        });

    }

    @Override
    protected void dispatchCompletion(IMediaPlayer mp) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onCompletion(mp);
                }
                
                if(listeners != null && !listeners.isEmpty()){
                    listeners.get(0).onCompletion(mp);
                }
            }
        });
       
    }

    @Override
    protected void dispatchBufferingUpdate(IMediaPlayer mp, int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onBufferingUpdate(mp, percent);
                }
                
                if(listeners != null && !listeners.isEmpty()){
                    listeners.get(0).onBufferingUpdate(mp, percent);
                }
            }
        });

    }

    @Override
    protected void dispatchSeekComplete(IMediaPlayer mp) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onSeekComplete(mp);
                }
                
                if(listeners != null && !listeners.isEmpty()){
                    listeners.get(0).onSeekComplete(mp);
                }
            }
        });

    }

    @Override
    protected void dispatchError(IMediaPlayer mp, int what, int extra) {

        // 只回调 what 为 -10000 的错误，且跳过以下两个错误码
        if(what == -10000){
            switch (extra){
                case -201013:
                case -201014:
                    return;
            }
        }
        else {
            return;
        }
        
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onError(mp, what, extra);
                }
                
                if(listeners != null && !listeners.isEmpty()){
                    listeners.get(0).onError(mp, what, extra);
                }
            }
        });

    }

    @Override
    protected void dispatchInfo(IMediaPlayer mp, int what, int extra) {
        // Info events are posted unfiltered, to the same two targets as the other dispatch
        // methods.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onInfo(mp, what, extra);
                }
                
                if(listeners != null && !listeners.isEmpty()){
                    listeners.get(0).onInfo(mp, what, extra);
                }
            }
        });
    }
}
