/*
 * Describes one third-party account slot: whether it is bound, its nickname, its unionType and its
 * display name. The union endpoints and UserInfo.memberUnion carry lists of these.
 */
package com.evmeto.sdk.user.bean;

import java.io.Serializable;

/**
 *断登账号绑定信息
 */
public class Member implements Serializable {

    /**
     * isBind : 1
     * nickname : XXXXXX
     * unionType : qq/weibo/wx
     * unionTypeName ：QQ/微博/微信
     */

    public String isBind;
    public String nickname;
    public String unionType;
    public String unionTypeName;

    @Override
    public String toString() {
        return "Member{" +
                "isBind='" + isBind + '\'' +
                ", nickname='" + nickname + '\'' +
                ", unionType='" + unionType + '\'' +
                ", unionTypeName='" + unionTypeName + '\'' +
                '}';
    }

    /**
     * Only the exact string "1" counts as bound, and null, "0" or any other value gives false.
     */
    public boolean isBinded() {
        return "1".equals(isBind);
    }
}
