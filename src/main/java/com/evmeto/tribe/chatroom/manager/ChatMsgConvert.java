package com.evmeto.tribe.chatroom.manager;

/**
 * <p>IM消息， msg和protocol的一些转换<p>
 */
public class ChatMsgConvert {
}
