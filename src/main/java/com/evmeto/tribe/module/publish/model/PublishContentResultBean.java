/*
 * Serializable response of the create-content call; fastjson fills contentId from the JSON key of
 * the same name.
 */
package com.evmeto.tribe.module.publish.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PublishContentResultBean implements Serializable {

    @JSONField(name = "contentId")
    public String contentId;
}
