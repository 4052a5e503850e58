/*
 * Reuses DYMediaPlayer's log tag, so both classes log under one name.
 */
package com.evmeto.sdk.player;

public class MediaPlayerLog {
    public static final String TAG = DYMediaPlayer.TAG;
}
