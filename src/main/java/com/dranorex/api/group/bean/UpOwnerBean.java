package com.dranorex.api.group.bean;

import java.io.Serializable;
import java.util.List;

public class UpOwnerBean implements Serializable {

    /**
     * avatar :  用户头像地址
     * nickName : 用户昵称
     * sex : 用户性别1:男 2:女 0:未知
     * isFollowed : true已关注，false未关注
     * horoscope : 星座：1:白羊 2:金牛 3:双子 4:巨蟹 5:狮子 6:处女 7:天枰 8:天蝎 9:射手 10:摩羯 11:水瓶 12:双鱼
     * nation : 用户所在国家
     * province : 用户所在省份
     * city : 用户所在城市
     * followCount : 用户关注数量
     * fansCount : 用户粉丝数量
     * groupCount : 用户加入的组数量
     * isOwner : true是自己，false非自己
     * myGroupList : [{}]
     * userHomeNewsList : [{}]
     */
    public static final String MALE = "1";
    /**
     * Values of sex. "0" means unknown and has no constant here.
     */
    public static final String FEMALE = "2";

    public String avatar;
    public String nickName;
    public String sex;
    public String isFollowed;
    /**
     * horoscope is a string code from "1" to "12", as listed above.
     */
    public String horoscope;
    public String nation;
    public String province;
    public String city;
    public String followCount;
    public String fansCount;
    public String groupCount;
    /**
     * isOwner and isFollowed are the strings "true" or "false", not booleans.
     */
    public String isOwner;
    /**
     * myGroupList reuses GroupItemBean, so isGroupJoined and the thumbnail helpers apply to its
     * items.
     */
    public List<GroupItemBean> myGroupList;
    public List<UpOwnerHomeNewsBean> userHomeNewsList;

    @Override
    public String toString() {
        return "UpOwnerBean{" +
                "avatar='" + avatar + '\'' +
                ", nickName='" + nickName + '\'' +
                ", sex='" + sex + '\'' +
                ", isFollowed='" + isFollowed + '\'' +
                ", horoscope='" + horoscope + '\'' +
                ", nation='" + nation + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", followCount='" + followCount + '\'' +
                ", fansCount='" + fansCount + '\'' +
                ", groupCount='" + groupCount + '\'' +
                ", isOwner='" + isOwner + '\'' +
                ", myGroupList=" + myGroupList +
                ", userHomeNewsList=" + userHomeNewsList +
                '}';
    }
}
