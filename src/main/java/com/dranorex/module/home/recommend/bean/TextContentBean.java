/*
 * Wraps one text value; fastjson's @JSONField maps the JSON key "Text" onto the lower-case field
 * text.
 */
package com.dranorex.module.home.recommend.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TextContentBean implements Serializable {
    @JSONField(name = "Text")
    public String text;


    @Override
    public String toString() {
        return "TextContentBean{" +
                "text='" + text + '\'' +
                '}';
    }
}
