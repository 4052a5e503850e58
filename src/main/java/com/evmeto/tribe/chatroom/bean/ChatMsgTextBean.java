/*
 * Text chat item holding sender details and a self flag, tagged TYPE_TEXT when constructed.
 */
package com.evmeto.tribe.chatroom.bean;

public class ChatMsgTextBean extends ChatMsgBaseBean {
    public ChatMsgTextBean() {
        type = ChatMsgBaseBean.TYPE_TEXT;
    }
    public String userId;
    public String msg;
    public boolean self;
    public String nickname;
    public String icon;
}
