/*
 * Serializable minimal user record.
 */
package com.dranorex.api.group.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable{
    public String uid;
    public String nickname;
    public String avatar;
}
