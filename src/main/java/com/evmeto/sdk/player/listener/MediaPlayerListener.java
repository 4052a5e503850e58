/*
 * Callback contract for standard IMediaPlayer events. Each event passes the reporting player, and
 * errors and info arrive as paired what/extra integer codes; SimpleMediaPlayerListener supplies
 * empty defaults.
 */
package com.evmeto.sdk.player.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 封装的MediaPlayer标准回调接口
 */
public interface MediaPlayerListener {


    void onPrepared(IMediaPlayer mp);

    void onBufferingUpdate(IMediaPlayer mp, int percent);

    void onError(IMediaPlayer mp, int what, int extra);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);

    void onCompletion(IMediaPlayer mp);

    void onInfo(IMediaPlayer mp, int what, int extra);

    void onSeekComplete(IMediaPlayer mp);

}
