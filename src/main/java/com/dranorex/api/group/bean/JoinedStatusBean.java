/*
 * Serializable join status of one user in one group, read by fastjson.
 */
package com.dranorex.api.group.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class JoinedStatusBean implements Serializable{

    /**
     * gid : 10
     * joined : true
     */
    @JSONField(name = "uid")
    public String uid;
    @JSONField(name = "gid")
    public String gid;
    /**
     * Primitive boolean, so a missing key reads as false.
     */
    @JSONField(name = "joined")
    public boolean joined;

}
