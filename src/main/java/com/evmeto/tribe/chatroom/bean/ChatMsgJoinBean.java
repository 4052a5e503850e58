/*
 * Join item holding a nickname, tagged TYPE_JOIN when constructed.
 */
package com.evmeto.tribe.chatroom.bean;

public class ChatMsgJoinBean extends ChatMsgBaseBean{
    public ChatMsgJoinBean() {
        type = ChatMsgBaseBean.TYPE_JOIN;
    }
    public String nickname;
}
