/*
 * Serializable recommendation summary: a count string, whether the current user has recommended,
 * and the recommender list.
 */
package com.dranorex.api.group.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class RecommendBean implements Serializable {

    /**
     * num :
     * isRecommended : true
     */
    @JSONField(name = "num")
    public String num;
    /**
     * Primitive boolean, so an absent key defaults to false.
     */
    @JSONField(name = "isRecommended")
    public boolean isRecommended;
    @JSONField(name = "recommenderList")
    public List<DetailInfoRecommendListBean> recommenderList;

    @Override
    public String toString() {
        return "RecommendBean{" +
                "num='" + num + '\'' +
                ", isRecommended=" + isRecommended +
                ", recommenderList=" + recommenderList +
                '}';
    }
}
