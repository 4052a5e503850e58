/*
 * Serializable recommender entry with user id, avatar and nickname, used in
 * RecommendBean.recommenderList.
 */
package com.dranorex.api.group.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class DetailInfoRecommendListBean implements Serializable{

    /**
     * Each JSONField name equals its field name, so fastjson reads the same keys.
     */
    @JSONField(name = "uid")
    public String uid;
    @JSONField(name = "avatar")
    public String avatar;
    @JSONField(name = "nickname")
    public String nickname;

    @Override
    public String toString() {
        return "DetailInfoRecommendListBean{" +
                "uid='" + uid + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
