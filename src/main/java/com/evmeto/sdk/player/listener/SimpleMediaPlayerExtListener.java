/*
 * Empty implementation of MediaPlayerExtListener. Subclasses override onInfoExt or onMessage as
 * needed, and unhandled events are dropped.
 */
package com.evmeto.sdk.player.listener;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 封装的MediaPlayer的一些扩展回调接口空实现
 */
public class SimpleMediaPlayerExtListener implements MediaPlayerExtListener {



    @Override
    public void onInfoExt(IjkMediaPlayer mp, int eventId, Object data) {

    }

    @Override
    public void onMessage(String msg) {

    }
}
