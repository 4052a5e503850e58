package com.evmeto.lib.geetest.bean;

/**
 * Result of a passed GeeTest v3 captcha, sent to the app's server for the second validation.
 */
public class GeeTest3SecondValidateBean {

    private final String challenge;
    private final String validate;
    private final String seccode;

    public GeeTest3SecondValidateBean(String challenge, String validate, String seccode) {
        this.challenge = challenge;
        this.validate = validate;
        this.seccode = seccode;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getValidate() {
        return validate;
    }

    public String getSeccode() {
        return seccode;
    }
}
