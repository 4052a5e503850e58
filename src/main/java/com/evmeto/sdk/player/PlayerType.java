/*
 * Lists named player kinds; the constants carry no fields or behavior.
 */
package com.evmeto.sdk.player;

public enum PlayerType {
    PLAYER_DEFAULT,
    PLAYER_LIVE,
    PLAYER_MOBILE,
    PLAYER_AUDIO,
    PLAYER_FLOAT, //浮窗播放器
    PLAYER_VOD,
    PLAYER_VERTICAL_VOD,
    PLAYER_FM,
    PLAYER_RN_VOD
}
