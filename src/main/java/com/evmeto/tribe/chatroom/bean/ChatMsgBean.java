/*
 * Flat chat message parsed by fastjson from the keys icon, msg, nickname, time and type; it stands
 * apart from the ChatMsgBaseBean family and reads its type from JSON.
 */
package com.evmeto.tribe.chatroom.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ChatMsgBean implements Serializable{

    @JSONField(name = "icon")
    public String icon;
    @JSONField(name = "msg")
    public String msg;
    @JSONField(name = "nickname")
    public String nickname;
    @JSONField(name = "time")
    public String time;
    @JSONField(name = "type")
    public int type;
}
