/*
 * Shared constants: a default limit of 50 and string keys for passing a chat room id, a room name
 * and shared content.
 */
package com.evmeto.tribe.chatroom.constant;

public class ChatRoomConstant {
    public static final int DEFAULT_LIMIT = 50;
    public static final String EXTRA_CHAT_ROOM_ID = "chat_room_id";
    public static final String EXTRA_CHAT_ROOM_NAME = "chat_room_name";
    public static final String EXTRA_SHARE_CONTENT = "shareContent";
}
