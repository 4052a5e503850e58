/*
 * Serializable actor data held by MsgContent: user info, following flag, type.
 */
package com.dranorex.module.msgcenter.bean;

import java.io.Serializable;

public class ActorsBean implements Serializable {

    public UserInfoBean userInfo;
    public boolean is_following;
    public String type;

}
