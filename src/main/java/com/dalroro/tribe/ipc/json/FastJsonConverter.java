/*
 * Implements JsonConverter by delegating each direction to fastjson's static JSON.toJSONString and
 * JSON.parseObject, with no extra configuration.
 */
package com.dalroro.tribe.ipc.json;

import com.alibaba.fastjson.JSON;

/**
 * fast json 框架实现.
 *
 */
public class FastJsonConverter implements JsonConverter {

    @Override
    public String toJson(Object jSource) {
        return JSON.toJSONString(jSource);
    }

    @Override
    public <T> T fromJson(String jsonString, Class<T> clazz) {
        return JSON.parseObject(jsonString, clazz);
    }
}
