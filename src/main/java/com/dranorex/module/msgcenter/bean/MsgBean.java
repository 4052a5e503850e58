/*
 * Serializable message summary: type, title, text, date, icon URL and unread count.
 */
package com.dranorex.module.msgcenter.bean;

import java.io.Serializable;

public class MsgBean implements Serializable{

    public int type;
    public String title;
    public String message;
    public String date;
    public String icon_url;
    public int unread;
}
