/*
 * Time item storing the string given to its only constructor, tagged TYPE_TIME.
 */
package com.evmeto.tribe.chatroom.bean;

public class ChatMsgTimeBean extends ChatMsgBaseBean {
    public String time;
    public ChatMsgTimeBean(String time) {
        type = ChatMsgBaseBean.TYPE_TIME;
        this.time = time;
    }
}
