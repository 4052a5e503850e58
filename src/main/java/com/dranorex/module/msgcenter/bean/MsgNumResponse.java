/*
 * Wraps an int status and a list of MsgNumBean counts, bound by fastjson from the JSON keys status
 * and msgNum.
 */
package com.dranorex.module.msgcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class MsgNumResponse implements Serializable {

    @JSONField(name = "status")
    public int status;
    @JSONField(name = "msgNum")
    public List<MsgNumBean> msgNum;

}
