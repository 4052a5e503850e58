/*
 * Holds the server's reply to collect and cancelCollect, with num kept as the string parsed from
 * the JSON key num.
 */
package com.evmeto.tribe.module.details.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 收藏结果bean
 *
 */
public class StoreResultBean implements Serializable {

    // 收藏结果值
    @JSONField (name = "num")
    public String num;

    @Override
    public String toString() {
        return "StoreResultBean{" +
                "num='" + num + '\'' +
                '}';
    }
}
