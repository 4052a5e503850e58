/*
 * Custom message envelope whose kind selects how its loosely typed info is parsed again into a
 * concrete bean by CustomContentDecodeUtil.
 */
package com.evmeto.tribe.chatroom.bean;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class ChatCustomContentWrapper extends ChatMsgBaseBean{
    public String kind;
    public Object info;
    public String code;

    public static class CustomContentDecodeUtil {

        // maps a content kind to the bean class its info is parsed into
        static Map<String, Class> beanTypes = new HashMap<>();
        static {
            beanTypes.put("share", ChatMsgShareBean.class);
        }

        /**
         * Returns null for a null wrapper, a null kind or an unregistered kind; otherwise info is
         * turned into a string and parsed by fastjson into the class registered for that kind, so
         * kind "share" yields a ChatMsgShareBean.
         */
        public static Object parseContent(ChatCustomContentWrapper wrapper) {
            if (wrapper != null && wrapper.kind != null && beanTypes.containsKey(wrapper.kind)) {
                return JSON.parseObject(String.valueOf(wrapper.info), beanTypes.get(wrapper.kind));
            }
            return null;
        }
    }
}
