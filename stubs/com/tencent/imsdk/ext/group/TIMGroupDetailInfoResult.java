// Stands in for the Tencent IM SDK (com.tencent.imsdk 4.x, not served): a small working
// replacement that delivers messages between users through the server replacement (ImEndpoints).
package com.tencent.imsdk.ext.group;

/** Details of a group as the server answered them. */
public class TIMGroupDetailInfoResult {

    private final String groupId;
    private final String groupName;
    private final String groupNotification;
    private final long memberNum;

    public TIMGroupDetailInfoResult(String groupId, String groupName, String groupNotification, long memberNum) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupNotification = groupNotification;
        this.memberNum = memberNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupNotification() {
        return groupNotification;
    }

    public long getMemberNum() {
        return memberNum;
    }
}
