/*
 * Serializable user record nested in ActorsBean: uid, nickname, small avatar.
 */
package com.dranorex.module.msgcenter.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    public String uid;
    public String nickname;
    public String smallAvatar;

}
