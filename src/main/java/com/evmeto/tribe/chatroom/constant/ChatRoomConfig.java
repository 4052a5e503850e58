/*
 * Chat room limits: a 200-character input cap, a keyboard-detection height of a quarter of the
 * screen height, and a five-minute session timeout.
 */
package com.evmeto.tribe.chatroom.constant;

import com.evmeto.lib.utils.DYWindowUtils;

public class ChatRoomConfig {
    public static final int MAX_WORD_NUM = 200;
    public static final int KEYBOARD_MIN_HEIGHT = DYWindowUtils.getScreenHeight() / 4;
    public static long SESSION_TIMEOUT_MS = 5 * 60 * 1000;
}
