/*
 * Serializable holder for a list of uploaded image URLs, which fastjson maps to the JSON key
 * urlList.
 */
package com.evmeto.tribe.module.publish.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 存储上传的图片列表
 */

public class ImageUrlStoreBean implements Serializable {

    @JSONField(name = "urlList")
    public List<String> urlList;
}
