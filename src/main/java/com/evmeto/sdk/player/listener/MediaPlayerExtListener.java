/*
 * Extra player callbacks: extended info events with arbitrary data from an IjkMediaPlayer, and
 * text messages.
 */
package com.evmeto.sdk.player.listener;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 封装的MediaPlayer的一些扩展回调接口
 */
public interface MediaPlayerExtListener {

    void onInfoExt(IjkMediaPlayer mp, int eventId, Object data);

    void onMessage(String msg);

}
