/*
 * Common base for chat list items; type holds one of the five TYPE_ constants, and the message
 * subclasses set it in their constructors.
 */
package com.evmeto.tribe.chatroom.bean;

import java.io.Serializable;

public class ChatMsgBaseBean implements Serializable{

    public static final int TYPE_NOTICE = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_TIME = 3;
    public static final int TYPE_JOIN = 4;
    public static final int TYPE_SHARE = 5;
    public int type;
}
