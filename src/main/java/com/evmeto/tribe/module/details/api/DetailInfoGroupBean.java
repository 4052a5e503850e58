/*
 * Carries the group that created a content item, parsed by fastjson from the groupInfo object of
 * the detail response. joinedStatus is a primitive, so it stays false when the key is absent.
 * toString quotes the three string fields but not the boolean.
 */
package com.evmeto.tribe.module.details.api;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 创建内容的部落信息
 */
public class DetailInfoGroupBean implements Serializable {

    // 组id (部落id)
    @JSONField (name = "gid")
    public String gid;

    // 组名
    @JSONField (name = "name")
    public String name;

    // 已加入状态，true:已加入 false:未加入
    @JSONField (name = "joinedStatus")
    public boolean joinedStatus;

    // 部落群id
    @JSONField (name = "chatId")
    public String chatId;

    @Override
    public String toString() {
        return "DetailInfoGroupBean{" +
                "gid='" + gid + '\'' +
                ", name='" + name + '\'' +
                ", joinedStatus=" + joinedStatus +
                ", chatId='" + chatId + '\'' +
                '}';
    }
}
