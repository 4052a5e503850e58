/*
 * Maps the reply of the login, loginWithParams, captchaLogin, unionLogin and refreshToken calls.
 * fastjson binds each field by the name given in @JSONField. isReg and refreshTime arrive as
 * strings, so a caller must parse them before using them as numbers.
 */
package com.evmeto.sdk.user.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 登录返回的信息
 */
public class LoginBean implements Serializable {

    /**
     * accessToken : xxx
     * userInfo :
     * {
     * "uid": "xxx",
     * "nickname": "XXXX"
     * }
     * isReg : 0
     * refreshTime : 1798400
     * refreshToken :  xxxx.txxx.hssxxx
     */

    @JSONField(name = "accessToken")
    public String accessToken;
    @JSONField(name = "userInfo")
    public UserInfo userInfo;
    @JSONField(name = "isReg")
    public String isReg;
    @JSONField(name = "refreshTime")
    public String refreshTime;
    @JSONField(name = "refreshToken")
    public String refreshToken;


}
