/*
 * Serializable author record for a feed item, holding follow status as strings.
 */
package com.dranorex.api.group.bean;

import java.io.Serializable;

public class OwnerInfoBean implements Serializable{
    public String uid;
    public String nickname;
    public String avatar;
    public String isFollowed;// true,已关注，false,未关注
    public String smallAvatar;//小头像地址
    public String followStatus;//个人主页用的


    /**
     * Only the exact string "true" counts; null or "TRUE" gives false.
     */
    public boolean isFollowed() {
        return "true".equals(isFollowed);
    }

    /**
     * Prints uid, nickname and avatar only.
     */
    @Override
    public String toString() {
        return "OwnerInfoBean{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
