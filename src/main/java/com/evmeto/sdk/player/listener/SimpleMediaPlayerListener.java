/*
 * Empty implementation of every MediaPlayerListener callback, so a subclass overrides only the
 * events it cares about. Instances can be registered with DYVodPlayer.addListener, where only the
 * most recently added listener receives events.
 */
package com.evmeto.sdk.player.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 封装的MediaPlayer标准回调接口空实现
 */
public class SimpleMediaPlayerListener implements MediaPlayerListener {

    @Override
    public void onPrepared(IMediaPlayer mp) {

    }

    @Override
    public void onCompletion(IMediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {

    }

    @Override
    public void onError(IMediaPlayer mp, int what, int extra) {

    }

    @Override
    public void onInfo(IMediaPlayer mp, int what, int extra) {

    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {

    }



}
