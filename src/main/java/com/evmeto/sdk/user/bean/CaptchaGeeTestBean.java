/*
 * Holds a captcha-send reply that asks for a GeeTest check: verType, the codeToken to send back,
 * and codeData with its challenge and gt strings. Both classes are Serializable, and their
 * toString methods print every field, with codeData printed through its own toString.
 */
package com.evmeto.sdk.user.bean;

import java.io.Serializable;

/**
 * 发送验证码接口，极验验证码信息
 */
public class CaptchaGeeTestBean implements Serializable {

    /**
     * verType : "geeTest"
     * codeToken : "xxx"
     * codeData : {"challenge":"","gt":""}
     */

    public String verType;
    public String codeToken;
    public CodeData codeData;

    @Override
    public String toString() {
        return "CaptchaGeeTestBean{" +
                "verType='" + verType + '\'' +
                ", codeToken='" + codeToken + '\'' +
                ", codeData=" + codeData +
                '}';
    }

    /**
     * Nested so that codeData binds from a JSON object rather than a flat string.
     */
    public static class CodeData implements Serializable{
        public String challenge;
        public String gt;

        @Override
        public String toString() {
            return "CodeData{" +
                    "challenge='" + challenge + '\'' +
                    ", gt='" + gt + '\'' +
                    '}';
        }
    }
}
