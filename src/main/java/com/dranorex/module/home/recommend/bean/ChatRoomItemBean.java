/*
 * Groups a recommended chat room with its group info and message list, forming both the chatRecRes
 * part of RecommendBean and the whole getChatRecommend response; toString nests each part's own
 * toString.
 */
package com.dranorex.module.home.recommend.bean;

import com.dranorex.api.group.bean.GroupItemBean;

import java.io.Serializable;
import java.util.List;

public class ChatRoomItemBean implements Serializable {
    public ChatRoomBean chatRoom;
    public GroupItemBean groupInfoVo;
    public List<ChatRoomMessageItemBean> messages;


    @Override
    public String toString() {
        return "ChatRoomItemBean{" +
                "groupInfoVo=" + groupInfoVo +
                ", chatRoom=" + chatRoom +
                ", messages=" + messages +
                '}';
    }
}
