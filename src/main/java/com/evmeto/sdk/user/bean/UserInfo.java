/*
 * Holds the user profile that getUserInfo returns and that LoginBean embeds, with a nested
 * ChatSign and a list of Member union entries. Every field is a public string or bean filled by
 * JSON binding. toString joins every field and relies on the toString of ChatSign and of the list
 * for the nested parts.
 */
package com.evmeto.sdk.user.bean;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {

    /**
     * uid : xxx
     * avatar : xxx
     * birthday : 1111
     * chatSign : {"identifier":"xxx","publicGroup":"xxx","sign":"xxx"}
     * city : 北京
     * memberUnion : [{"isBind":"1","nickname":"XXXXXX","unionType":"qq/weibo/wx"}]
     * nation : 中国
     * nickname : XXXXXXX
     * phone : xxx
     * province : 北京
     * sex : 0性别：0：保密，1:女, 2：男
     * userProfile : xxx
     */

    public String uid;
    public String avatar;
    /**
     * Kept as a string, and the sample value 1111 shows no fixed date format.
     */
    public String birthday;
    public ChatSign chatSign;
    public String city;
    /**
     * Stays null when the reply has no memberUnion, so callers should check it before iterating.
     */
    public List<Member> memberUnion;
    public String nation;
    public String nickname;
    public String phone;
    public String province;
    /**
     * A string code in which "0" means secret, "1" female and "2" male, as the field notes say.
     */
    public String sex;
    public String userProfile;

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", avatar='" + avatar + '\'' +
                ", birthday='" + birthday + '\'' +
                ", chatSign=" + chatSign +
                ", city='" + city + '\'' +
                ", memberUnion=" + memberUnion +
                ", nation='" + nation + '\'' +
                ", nickname='" + nickname + '\'' +
                ", phone='" + phone + '\'' +
                ", province='" + province + '\'' +
                ", sex='" + sex + '\'' +
                ", userProfile='" + userProfile + '\'' +
                '}';
    }

}
