/*
 * Listener for a captcha step followed by login: captcha success, failure or cancel, then the
 * LoginBean.
 */
package com.evmeto.sdk.user.callback;

import com.evmeto.sdk.user.bean.LoginBean;

public interface CaptchaLoginCallback {
    void onCaptchaSuccess();
    void onCaptchaFail(int errorCode,String message);
    void onCaptchaCancel();
    void onLoginSuccess(LoginBean loginData);
}
