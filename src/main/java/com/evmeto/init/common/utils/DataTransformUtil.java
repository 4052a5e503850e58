package com.evmeto.init.common.utils;

import com.alibaba.fastjson.JSON;
import com.evmeto.init.common.InitLogger;

import java.lang.reflect.Type;

/**
 * Turns stored JSON text back into config models.
 */
public class DataTransformUtil {

    private DataTransformUtil() {
    }

    /**
     * Parses json with fastjson into the given type, e.g. a List&lt;String&gt; type for "[\"a\"]".
     *
     * @return the parsed object, or null for empty or unparseable text
     */
    public static Object parseData(String json, Type type) {
        if (TextUtil.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            InitLogger.debug("parseData failed for type " + type + ": " + e.getMessage());
            return null;
        }
    }
}
