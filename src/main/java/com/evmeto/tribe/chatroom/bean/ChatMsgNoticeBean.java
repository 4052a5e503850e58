/*
 * Notice item holding message text, tagged TYPE_NOTICE when constructed.
 */
package com.evmeto.tribe.chatroom.bean;

public class ChatMsgNoticeBean extends ChatMsgBaseBean {
    public ChatMsgNoticeBean() {
        type = ChatMsgBaseBean.TYPE_NOTICE;
    }
    public String msg;
}
