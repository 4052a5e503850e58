/*
 * Element of the getMsgNumbers list; fastjson binds the JSON keys bid and value to these fields.
 */
package com.dranorex.module.msgcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MsgNumBean implements Serializable {

    @JSONField(name = "bid")
    public String bid;
    @JSONField(name = "value")
    public long value;

}
