/*
 * Models the captchaStart reply from UserApi.startCaptcha: verType, a codeToken and a codeData
 * that holds only the challenge string, with no toString override.
 */
package com.evmeto.sdk.user.bean;

import java.io.Serializable;

/**
 * 开始验证
 */
public class CaptchaStartBean implements Serializable {

    /**
     * verType : "geeTest"
     * codeToken : "xxx"
     * codeData : {"challenge":""}
     */

    public String verType;
    public String codeToken;
    public CodeData codeData;

    public static class CodeData implements Serializable {
        public String challenge;
    }
}
