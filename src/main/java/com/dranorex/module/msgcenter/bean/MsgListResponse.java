/*
 * Body of getMsgList: one page of items, a long total, and bid info.
 */
package com.dranorex.module.msgcenter.bean;

import java.io.Serializable;
import java.util.List;

public class MsgListResponse implements Serializable {

    public List<MsgItemBean> items;
    public long total;
    public List<BidInfoBean> bidInfo;

}
