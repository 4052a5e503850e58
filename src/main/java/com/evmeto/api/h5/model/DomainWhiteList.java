/*
 * Serializable holder for allowed hosts; the JSON key "list" fills domainList, which WebUtils
 * reads.
 */
package com.evmeto.api.h5.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * H5域名白名单
 */

public class DomainWhiteList implements Serializable {
    @JSONField(name = "list")
    public List<String> domainList;
}
