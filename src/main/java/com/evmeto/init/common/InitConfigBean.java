/*
 * A serializable holder for the app init and config init lists, which fastjson maps to JSON fields
 * of the same names.
 */
package com.evmeto.init.common;

import com.alibaba.fastjson.annotation.JSONField;
import com.evmeto.init.common.app.AppInitItem;
import com.evmeto.init.common.config.ConfigInitItem;

import java.io.Serializable;
import java.util.List;

/**
 * App初始化配置信息
 */
public class InitConfigBean implements Serializable {

    public InitConfigBean() {
    }


    @JSONField(name = "appInitItems")
    public List<AppInitItem> appInitItems;


    @JSONField(name = "configInitItems")
    public List<ConfigInitItem> configInitItems;
}
