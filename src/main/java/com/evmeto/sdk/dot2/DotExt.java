package com.evmeto.sdk.dot2;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Optional fields of one tracked dot, copied into the Dot when it is built. Callers parse it from
 * the JSON a page sends, e.g. {"r":"room","p":"2","ext":{"pos":"3"}}.
 */
public class DotExt {

    public String r;
    public String cha;
    public String u;
    public String ru;
    public String cid;
    public String tid;
    public String chid;
    public String p;
    public String dur;
    public String pac;

    /**
     * Free-form extra values, sent as one JSON text in the dot's ext.
     */
    public Map<String, Object> ext;

    public Map<String, Object> getExt() {
        return ext;
    }

    /**
     * The extra values as JSON text, or null when there are none.
     */
    public static String extToJson(Map<String, Object> ext) {
        if (ext == null || ext.isEmpty()) {
            return null;
        }
        return JSON.toJSONString(ext);
    }

    /**
     * Drops every value once the dot has copied them, so the ext holds nothing afterwards.
     */
    public void recycle() {
        r = null;
        cha = null;
        u = null;
        ru = null;
        cid = null;
        tid = null;
        chid = null;
        p = null;
        dur = null;
        pac = null;
        ext = null;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
