// Stands in for the Tencent IM SDK (com.tencent.imsdk 4.x, not served): a small working
// replacement that delivers messages between users through the server replacement (ImEndpoints).
package com.tencent.imsdk;

/** A group event (someone joined), with the user who caused it. */
public class TIMGroupTipsElem extends TIMElem {

    private final TIMGroupTipsType tipsType;
    private final String opUser;
    private final TIMUserProfile opUserInfo;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser, TIMUserProfile opUserInfo) {
        this.tipsType = tipsType;
        this.opUser = opUser;
        this.opUserInfo = opUserInfo;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    /** The profile of getOpUser(), or null when the server sent none. */
    public TIMUserProfile getOpUserInfo() {
        return opUserInfo;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
