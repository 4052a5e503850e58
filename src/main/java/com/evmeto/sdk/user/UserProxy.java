/*
 * Runs the login flows and spreads their outcome to registered UserStateInterface listeners.
 * Password login chains the login request into a profile fetch, saving tokens in between. Captcha
 * and third-party login go through LoginHelper's processors and, on success, save tokens and then
 * call loadUserInfo, which saves the profile and sends onUserInfoChanged. Listeners hear onLogin
 * after a login, onRefresh after a failed login or profile fetch, and onLogout on logout. init
 * must run first so that requests use the active host.
 */
package com.evmeto.sdk.user;

import android.content.Context;

import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.bean.UserInfo;
import com.evmeto.sdk.user.callback.Callback;
import com.evmeto.sdk.user.callback.LoginCallback;
import com.evmeto.sdk.user.callback.UserStateInterface;
import com.evmeto.sdk.user.processor.CaptchaLoginProcessor;
import com.evmeto.sdk.user.processor.LoginProcessor;
import com.evmeto.sdk.user.utils.UserInfoUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.functions.Func1;

/**
 * Listeners live in a CopyOnWriteArrayList. A listener that removes itself during a notify
 * loop does not disturb the loop in progress.
 */
public class UserProxy {
    private static Context appContext;
    /**
     * Shared by every flow; addListener keeps nulls and duplicates out of it.
     */
    private static List<UserStateInterface> stateListeners = new CopyOnWriteArrayList<>();

    // 提前调用该方法
    static void init(Context context) {
        appContext = context;

        // After this, Constants.apiHost follows DYHostAPI's active host.
        Constants.resetDefaults();
    }

    /**
     * callback is called on both outcomes, so it must not be null; a failure at either step ends
     * in onError.
     */
    public static void login(Map<String, String> cache, final LoginCallback callback) {
        LoginHelper.getInstance()
                .loginRequest(cache)
                .flatMap(new Func1<LoginBean, Observable<UserInfo>>() {
                    @Override
                    public Observable<UserInfo> call(LoginBean loginBean) {
                        // Runs inside the chain, so the tokens are stored before fetchUserInfo is
                        // called.
                        return resolveUserInfo(loginBean);
                    }

                    public Observable<UserInfo> resolveUserInfo(LoginBean loginBean) {
                        //保存loging信息
                        UserInfoUtils.saveLoginBean(loginBean);
                        //去获取个人信息
                        return LoginHelper.getInstance().fetchUserInfo();
                    }
                })
                .subscribe(new APISubscriber() {

                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((UserInfo) o);
                    }

                    @Override
                    protected void onError(int code, String error, Throwable throwable) {
                        //注销操作
                        LoginHelper.getInstance().logoutRequest();
                        // Reached when either the login request or the profile request fails;
                        // logoutRequest has already cleared local user info before listeners get
                        // onRefresh.
                        for (UserStateInterface listener : stateListeners) {
                            listener.onRefresh();
                        }
                        callback.onLoginFail(code, error);
                    }

                    public void handleUserInfo(UserInfo result) { //处理登录成功之后数据，包括登录完成回调
                        UserInfoUtils.saveUserInfo(result);
                        // Every listener gets onLogin before any listener gets onUserInfoChanged.
                        for (UserStateInterface listener : stateListeners) {
                            listener.onLogin();
                        }
                        for (UserStateInterface listener : stateListeners) {
                            listener.onUserInfoChanged(result);
                        }
                        // callback hears success only after every listener has been told.
                        callback.onLoginSuccess();
                    }
                });

    }


    /**
     * 获取用户信息
     */
    public static void loadUserInfo(final Callback<UserInfo> callback) {
        // Unlike LoginHelper.loadUserInfo, this also notifies listeners; the captcha and
        // third-party flows rely on it to save the profile.
        LoginHelper.getInstance()
                .fetchUserInfo()
                .subscribe(new APISubscriber() {

                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((UserInfo) o);
                    }

                    @Override
                    protected void onError(int code, String error, Throwable throwable) {
                        // A failed fetch alone does not log out; loginByUnion's callback adds
                        // that, loginByCaptchaCode's does not.
                        for (UserStateInterface listener : stateListeners) {
                            listener.onRefresh();
                        }
                        if (callback != null) {
                            callback.onFail(code, error);
                        }
                    }

                    public void handleUserInfo(UserInfo result) { //处理登录成功之后数据，包括登录完成回调
                        UserInfoUtils.saveUserInfo(result);

                        for (UserStateInterface listener : stateListeners) {
                            listener.onUserInfoChanged(result);
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
    }


    public static void loginByCaptcha(Context context, Map<String, String> cache, final CaptchaLoginProcessor.CaptchaCallback callback) {
        // The wrapper only null-checks the caller's callback; the processor is created and started
        // at once.
        LoginHelper.getInstance().loginByCaptcha(context, cache, new CaptchaLoginProcessor.CaptchaCallback() {
            @Override
            public void onCaptchaSuccess() {
                if (callback != null) {
                    callback.onCaptchaSuccess();
                }
            }

            @Override
            public void onCaptchaFail(int code, String error) {
                if (callback != null) {
                    callback.onCaptchaFail(code, error);
                }
            }
        });
    }

    public static void loginByCaptchaCode(Context context, Map<String, String> cache,final LoginProcessor.LoginCallback callback) {
        // Needs the processor from loginByCaptcha; otherwise submitCaptchaLogin does nothing and
        // neither callback below ever fires.
        LoginHelper.getInstance().submitCaptchaLogin(cache, new LoginProcessor.LoginCallback() {
            @Override
            public void success(final LoginBean loginBean) {
                //保存loging信息
                UserInfoUtils.saveLoginBean(loginBean);
                //去获取个人信息
                loadUserInfo(new Callback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo result) {
                        handleUserInfo(result);
                    }

                    public void handleUserInfo(UserInfo result) { //处理登录成功之后数据，包括登录完成回调
                        // loadUserInfo has already saved the profile and sent onUserInfoChanged,
                        // so here listeners get onLogin after it, the reverse of login's order.
                        for (final UserStateInterface lis : stateListeners) {
                            lis.onLogin();
                        }

                        if (callback != null) {
                            callback.success(loginBean);
                        }
                    }

                    @Override
                    public void onFail(int code, String error) {
                        // The tokens saved above stay stored; no logout happens on this path.
                        if (callback != null) {
                            callback.fail(code, error);
                        }
                    }
                });
            }

            @Override
            public void fail(int code, String error) {
                if (callback != null) {
                    callback.fail(code, error);
                }
            }
        });
    }

    public static void loginByUnion(Context context, Map<String, String> cache, final LoginProcessor.LoginCallback callback) {
        // A missing unionType fails with -10000; an unknown one never calls back.
        LoginHelper.getInstance().loginByUnion(context, cache, new LoginProcessor.LoginCallback() {
            @Override
            public void success(final LoginBean loginBean) {
                //保存loging信息
                UserInfoUtils.saveLoginBean(loginBean);
                //去获取个人信息
                loadUserInfo(new Callback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo result) {
                        handleUserInfo(result);
                    }

                    public void handleUserInfo(UserInfo result) { //处理登录成功之后数据，包括登录完成回调
                        for (final UserStateInterface listener : stateListeners) {
                            listener.onLogin();
                        }
                        if (callback != null) {
                            callback.success(loginBean);
                        }
                    }

                    @Override
                    public void onFail(int code, String error) {
                        //注销
                        LoginHelper.getInstance().logoutRequest();

                        // logoutRequest ran first, so the caller hears fail with local user info
                        // already cleared.
                        if (callback != null) {
                            callback.fail(code, error);
                        }
                    }
                });
            }

            @Override
            public void fail(int code, String error) {
                if (callback != null) {
                    callback.fail(code, error);
                }
            }
        });
    }


    /**
     * 退出登录
     */
    public static void logout() {

        //注销操作
        LoginHelper.getInstance().logoutRequest();

        // logoutRequest has already cleared local info by now, so listeners see the logged-out
        // state in onLogout.
        for (UserStateInterface listener : stateListeners) {
            listener.onLogout();
        }
    }

    //刷新token
    static void refreshToken(){
        LoginHelper.getInstance().refreshToken();
    }

    //检查token是否过期
    static void checkTokenExpiry(){
        LoginHelper.getInstance().checkTokenExpiry();
    }

    //取消登录
    static void cancelLogin(){
        LoginHelper.getInstance().cancelLogin();
    }

    //添加监听
    static void addListener(UserStateInterface listener) {
        if (listener != null) {
            // Adding the same listener twice keeps one entry; null is ignored.
            if (!stateListeners.contains(listener)) {
                stateListeners.add(listener);
            }
        }
    }
    //去除监听
    static void removeListener(UserStateInterface listener) {
        if (listener != null) {
            // Removing a listener that was never added does nothing.
            stateListeners.remove(listener);
        }
    }

    static void notifyUserInfoChanged(UserInfo userInfo) {
        for (UserStateInterface i : stateListeners) {
            // Calls each listener in turn on the calling thread; nothing is saved.
            i.onUserInfoChanged(userInfo);
        }
    }

    public static List<UserStateInterface> getListeners() {
        // Returns the live list itself, not a copy, so changes made through it change who is
        // notified.
        return stateListeners;
    }
}
