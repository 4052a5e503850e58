/*
 * Carries only the verType field of a captcha-send reply, such as geeTest, and toString prints it
 * for logging.
 */
package com.evmeto.sdk.user.bean;

import java.io.Serializable;

public class CaptchaSendResultBean implements Serializable{
    /**
     * verType : "geeTest"
     */

    public String verType;

    @Override
    public String toString() {
        return "CaptchaSendResultBean{" +
                "verTpye='" + verType + '\'' +
                '}';
    }
}
