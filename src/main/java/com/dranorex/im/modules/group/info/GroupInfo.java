package com.dranorex.im.modules.group.info;

import com.dranorex.im.modules.chat.base.ChatInfo;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

/**
 * A group chat: the chat info of a group plus its member count, filled from the SDK's group
 * details.
 */
public class GroupInfo extends ChatInfo {

    private int memberCount;

    public GroupInfo() {
        setType(TIMConversationType.Group);
    }

    /** Takes id, name and member count from the SDK's details of the group. */
    public GroupInfo covertTIMGroupDetailInfo(TIMGroupDetailInfoResult info) {
        setId(info.getGroupId());
        setChatName(info.getGroupName());
        memberCount = (int) info.getMemberNum();
        return this;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
