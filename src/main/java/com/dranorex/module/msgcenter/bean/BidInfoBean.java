/*
 * Serializable bid name and icon; MsgListResponse carries a list of these.
 */
package com.dranorex.module.msgcenter.bean;

import java.io.Serializable;

public class BidInfoBean implements Serializable {

    public String bid;
    public String name;
    public String icon;

}
