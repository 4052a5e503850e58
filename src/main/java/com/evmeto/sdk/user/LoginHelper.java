/*
 * Sends the user-account requests to Constants.apiHost and stores their results through
 * UserInfoUtils. Some methods return Observables for callers to chain, while others subscribe
 * themselves and report through callbacks. The single instance keeps the current LoginProcessor,
 * so a captcha flow begun by loginByCaptcha can be finished by submitCaptchaLogin or dropped by
 * cancelLogin. It also keeps the refreshing flag that blocks overlapping token refreshes.
 */
package com.evmeto.sdk.user;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.api.UserApi;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.bean.UserInfo;
import com.evmeto.sdk.user.callback.Callback;
import com.evmeto.sdk.user.callback.LoginCallback;
import com.evmeto.sdk.user.processor.CaptchaLoginProcessor;
import com.evmeto.sdk.user.processor.LoginProcessor;
import com.evmeto.sdk.user.processor.ThirdPartyLoginProcessor;
import com.evmeto.sdk.user.utils.UserInfoUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class LoginHelper {
    private static LoginHelper instance = null;
    /**
     * The flow in progress; replaced by each loginByCaptcha call or accepted loginByUnion call,
     * and cleared by cancelLogin.
     */
    private LoginProcessor loginProcessor;
    /**
     * Set before a refresh request goes out and cleared in that request's onCompleted or onError.
     * While it is true, refreshToken sends nothing.
     */
    private boolean refreshing = false; //是否在刷新token

    private LoginHelper() {

    }

    public static LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    /**
     * Subscribes at once. On success it saves the LoginBean and calls onLoginSuccess; on error it
     * passes the code and message on. callback may be null.
     */
    public void login(Map<String, String> options, final LoginCallback callback) {
        ServiceGenerator.createDefaultService(UserApi.class)
                .loginWithParams(Constants.apiHost, options)
                .subscribe(new APISubscriber() {

                    @Override
                    public void onNext(Object o) {
                        handleLogin((LoginBean) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    protected void onError(int code, String error, Throwable throwable) {
                        if (callback != null) {
                            callback.onLoginFail(code, error);
                        }
                    }


                    public void handleLogin(LoginBean loginBean) { //处理登录成功之后数据，包括登录完成回调
                        // A null bean saves nothing and calls nothing, so the caller hears neither
                        // success nor failure.
                        if (loginBean != null) {
                            UserInfoUtils.saveLoginBean(loginBean);
                            if (callback != null) {
                                callback.onLoginSuccess();
                            }
                        }
                    }
                });
    }

    //登录请求
    Observable<LoginBean> loginRequest(Map<String, String> options) {
        // Returns the request without subscribing; UserProxy.login chains it into fetchUserInfo
        // and handles the results.
        return ServiceGenerator.createDefaultService(UserApi.class)
                .loginWithParams(Constants.apiHost, options);
    }

    //拉取用户信息
    Observable<UserInfo> fetchUserInfo() {
        return ServiceGenerator.createDefaultService(UserApi.class)
                .getUserInfo(Constants.apiHost);
    }


    //刷新Token请求
    Observable<LoginBean> refreshTokenRequest(Map<String, String> options) {
        return ServiceGenerator.createDefaultService(UserApi.class)
                .refreshToken(Constants.apiHost, options);
    }


    Observable<String> captchaRequest(Map<String, String> options) {
        return ServiceGenerator.createDefaultService(UserApi.class)
                .sendCaptcha(Constants.apiHost, options);
    }


    //注销登录 发送RefreshToken到后台吊销
    void logoutRequest() {
        Map<String, String> param = new HashMap<>();
        // Read before anything is cleared, so the server gets the token it should revoke.
        param.put("refreshToken", UserInfoManger.getInstance().getRefreshToken());
        param.put("bizType", Constants.bizType);
        // Result and errors are ignored. Local info is cleared right after the request is started,
        // not when it answers, so logout takes effect locally even if the call fails.
        ServiceGenerator.createDefaultService(UserApi.class)
                .logout(Constants.apiHost, param)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        handleLogoutResult(s);
                    }

                    public void handleLogoutResult(String result) {

                    }
                });
        //移除用户信息
        UserInfoUtils.clearUserInfo();
    }

    /**
     * Saves and reports the fetched profile but, unlike UserProxy.loadUserInfo, tells no state
     * listeners. callback may be null.
     */
    void loadUserInfo(final Callback<UserInfo> callback) {
        ServiceGenerator.createDefaultService(UserApi.class)
                .getUserInfo(Constants.apiHost)
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((UserInfo) o);
                    }

                    @Override
                    protected void onError(int code, String error, Throwable throwable) {
                        if (callback != null) {
                            callback.onFail(code, error);
                        }
                    }

                    public void handleUserInfo(UserInfo userInfo) { //处理登录成功之后数据，包括登录完成回调
                        // A null profile leads to no save and no callback.
                        if (userInfo != null) {
                            UserInfoUtils.saveUserInfo(userInfo);
                            if (callback != null) {
                                callback.onSuccess(userInfo);
                            }
                        }
                    }
                });
    }

    //刷新token
    void refreshToken() {
        if (refreshing) {
            // A call made while a refresh is in flight only shows a debug toast.
            ToastUtils.showDebugOnly("正在刷新Token,错误码：-10002");
            return;
        }
        String refreshToken = UserInfoManger.getInstance().getRefreshToken();
        // With no refresh token nothing can be renewed, so stored user info is cleared instead.
        if (TextUtils.isEmpty(refreshToken)) {
            UserInfoUtils.clearUserInfo();
            return;
        }
        // Set only after both early returns, so those paths never leave the flag on.
        refreshing = true;
        Map<String, String> params = new HashMap<>();
        params.put("refreshToken", refreshToken);
        params.put("bizType", Constants.bizType);

        ServiceGenerator.createDefaultService(UserApi.class)
                .refreshToken(Constants.apiHost, params)
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleRefresh((LoginBean) o);
                    }

                    @Override
                    protected void onError(int code, String error, Throwable throwable) {
                        // Failure only resets the flag so a later call can retry; stored tokens
                        // stay as they were.
                        refreshing = false;
                    }

                    public void handleRefresh(LoginBean result) {
                        // The new tokens are stored the same way a login stores them.
                        UserInfoUtils.saveLoginBean(result);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        refreshing = false;
                    }
                });

    }

    //检查Token是否过期
    void checkTokenExpiry() {
        // Uses server time, not the device clock, for the comparison.
        long systemTime = DYNetTime.getServerTimeMillis();
        // The refresh time is stored as a string and parsed here to a long.
        long refreshTime = DYNumberUtils.parseLong(UserInfoManger.getInstance().getRefreshTime());
        String accessToken = UserInfoManger.getInstance().getAccessToken();
        String refreshToken = UserInfoManger.getInstance().getRefreshToken();

        // Example: with both tokens present, server time 1500 and refresh time 1000 give true and
        // start a refresh, while equal times give false. A missing token also counts as expired;
        // if the missing one is the refresh token, refreshToken clears user info rather than
        // sending a request.
        boolean tokenExpire = TextUtils.isEmpty(accessToken)
                || TextUtils.isEmpty(refreshToken)
                || (systemTime > refreshTime);
        if (tokenExpire) {
            refreshToken();
        }
    }

    //验证码登录
    void loginByCaptcha(Context context, Map<String, String> cache, CaptchaLoginProcessor.CaptchaCallback
            callback) {
        // Only the area code and phone are read now; the SMS code arrives later through
        // submitCaptchaLogin.
        String areaCode = cache.get("areaCode");
        String phone = cache.get("phone");

        loginProcessor = new CaptchaLoginProcessor(context, areaCode, phone, null, callback);
        // start begins the captcha step; submit comes only from submitCaptchaLogin.
        loginProcessor.start();
    }

    //输入验证码后点击登录
    void submitCaptchaLogin(Map<String, String> cache, LoginProcessor.LoginCallback callback) {
        String smsCode = cache.get("phoneCaptcha");

        // Does nothing and calls no callback unless the current processor is a captcha one, for
        // example after cancelLogin or after a third-party login replaced it.
        if (loginProcessor != null && (loginProcessor instanceof CaptchaLoginProcessor)) {
            // The new callback is set before submit so the result goes to this caller.
            loginProcessor.setCallback(callback);
            ((CaptchaLoginProcessor) loginProcessor).setSmsCode(smsCode);
            loginProcessor.submit();
        }
    }


    //第三方登录
    void loginByUnion(Context context, Map<String, String> cache, LoginProcessor.LoginCallback
            callback) {
        String key = cache.get("unionType");
        if (TextUtils.isEmpty(key)) {
            // A missing unionType fails at once with code -10000, and no processor is created.
            callback.fail(-10000, "unionType参数缺失");
            return;
        }

        // "0", "1" and "2" choose WEIXIN, QQ and WEIBO. Any other value returns without calling
        // back and leaves the previous processor in place.
        switch (key) {
            case "0":
                loginProcessor = new ThirdPartyLoginProcessor(context, callback, ThirdPartyLoginProcessor.ThirdParty
                        .WEIXIN);
                break;
            case "1":
                loginProcessor = new ThirdPartyLoginProcessor(context, callback, ThirdPartyLoginProcessor.ThirdParty.QQ);
                break;
            case "2":
                loginProcessor = new ThirdPartyLoginProcessor(context, callback, ThirdPartyLoginProcessor.ThirdParty
                        .WEIBO);
                break;
            default:
                return;
        }

        // Third-party flows go straight to submit, without the start step the captcha flow uses.
        loginProcessor.submit();
    }

    void cancelLogin() {
        if (loginProcessor != null) {
            // The processor is released before the reference is dropped.
            loginProcessor.release();
            loginProcessor = null;
        }
    }
}
