/*
 * One entry of MsgListResponse.items; content stays a raw string and status an int.
 */
package com.dranorex.module.msgcenter.bean;

import java.io.Serializable;

public class MsgItemBean implements Serializable {

    public String uid;

    public String bid;

    public String kind;

    public String ctime;

    public String sequenceId;

    public String content;

    public int status;

}
