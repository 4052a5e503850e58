/*
 * Serializable set of four chat-room SDK string settings, each bound by fastjson to a JSON key of
 * the same name, with a toString that prints every field including nulls.
 */
package com.evmeto.tribe.chatroom;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * @desc 聊天室SDK参数
 */
public class ChatRoomConfigBean implements Serializable {

    @JSONField(name = "appId")
    public String appId;
    @JSONField(name = "defaultSig")
    public String defaultSig;
    @JSONField(name = "defaultId")
    public String defaultId;
    @JSONField(name = "bcc")
    public String bcc;

    @Override
    public String toString() {
        return "ChatRoomConfigBean{" +
                "appId='" + appId + '\'' +
                ", defaultSig='" + defaultSig + '\'' +
                ", defaultId='" + defaultId + '\'' +
                ", bcc='" + bcc + '\'' +
                '}';
    }
}
