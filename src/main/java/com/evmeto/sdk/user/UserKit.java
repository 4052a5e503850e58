/*
 * Gives the business side one static entry point for user accounts. Every method except setTag
 * hands straight to UserProxy, which does the work and notifies listeners.
 */
package com.evmeto.sdk.user;

import android.content.Context;
import android.support.annotation.Nullable;

import com.evmeto.sdk.user.bean.UserInfo;
import com.evmeto.sdk.user.callback.Callback;
import com.evmeto.sdk.user.callback.DefaultUserStateInterface;
import com.evmeto.sdk.user.callback.LoginCallback;
import com.evmeto.sdk.user.processor.CaptchaLoginProcessor;
import com.evmeto.sdk.user.processor.LoginProcessor;

import java.util.Map;

public class UserKit {

    // 业务提前调用，建议放到application中
    public static void init(Context context) {
        // Call before any other method here: it points Constants.apiHost at the active host used
        // by every request.
        UserProxy.init(context);
    }

    // 添加监听
    public static void addStateListener(DefaultUserStateInterface listener) {
        UserProxy.addListener(listener);
    }

    // 移除监听
    public static void removeStateListener(DefaultUserStateInterface listener) {
        UserProxy.removeListener(listener);
    }
    
    // 登录
    public static void login(Map<String, String> cache, LoginCallback callback){
        // Sends the password login, then fetches the profile; callback must not be null.
        UserProxy.login(cache, callback);
    }

    // 验证码登录
    public static void loginByCaptcha(Context context, Map<String, String> cache,
                                      CaptchaLoginProcessor.CaptchaCallback callback) {
        // Begins the captcha flow. loginByCaptchaCode must follow with the SMS code under
        // phoneCaptcha, and it finishes only the processor this call created.
        UserProxy.loginByCaptcha(context, cache, callback);
    }

    // 验证码登录 - 输入验证码
    public static void loginByCaptchaCode(Context context, Map<String, String> cache,
                                          LoginProcessor.LoginCallback callback) {
        UserProxy.loginByCaptchaCode(context, cache, callback);
    }

    // 第三方登录
    public static void loginByUnion(Context context, Map<String, String> cache,
                                    LoginProcessor.LoginCallback callback) {
        // cache must carry unionType "0", "1" or "2".
        UserProxy.loginByUnion(context, cache, callback);
    }


    /**
     * 获取用户信息
     *
     * @param callback 回调
     */
    public static void loadUserInfo(@Nullable Callback<UserInfo> callback) {
        UserProxy.loadUserInfo(callback);
    }

    // 取消登录
    public static void cancelLogin() {
        UserProxy.cancelLogin();
    }

    // 退出登录
    public static void logout() {
        // Listeners hear onLogout even if the server call fails, since clearing happens locally.
        UserProxy.logout();
    }

    public static void setTag(String tag){

    }

    // 刷新token
    public static void refreshToken() {
        UserProxy.refreshToken();
    }

    // 判断token是否过期
    public static void checkTokenExpiry() {
        UserProxy.checkTokenExpiry();
    }

    public static void updateUserInfo(UserInfo userInfo){
        // Only tells listeners; the given info is neither saved nor sent.
        UserProxy.notifyUserInfoChanged(userInfo);
    }
}
