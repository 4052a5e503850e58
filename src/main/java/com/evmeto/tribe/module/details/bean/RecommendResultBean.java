/*
 * Holds the server's reply to recommend and cancelRecommend, with num kept as the string parsed
 * from the JSON key num.
 */
package com.evmeto.tribe.module.details.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 推荐结果bean
 */
public class RecommendResultBean implements Serializable {

    // 推荐结果值
    @JSONField (name = "num")
    public String num;

    @Override
    public String toString() {
        return "RecommendResultBean{" +
                "num='" + num + '\'' +
                '}';
    }
}
