/*
 * Exposes user account actions to web pages through the bridge: each public static method takes
 * the page's param map and answers through its DYBridgeCallback. Account data is read or written
 * through UserInfoManger and UserKit, and follow state through FollowManager. Login changes are
 * pushed back to pages: logout and each successful phone, captcha-code or union login call
 * loginChanged, which notifies every callback registered by onLoginChanged and not yet removed by
 * offLoginChanged. Follow changes reach pages through FollowManager listeners that onFollowChanged
 * registers per eventId. Captcha sending is throttled by a timestamp kept by isBtnFastClick.
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.bean.UserInfo;
import com.evmeto.sdk.user.callback.Callback;
import com.evmeto.sdk.user.callback.LoginCallback;
import com.evmeto.sdk.user.processor.CaptchaLoginProcessor;
import com.evmeto.sdk.user.processor.LoginProcessor;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.manager.FollowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class User extends BridgeHandler {

    /**
     * Page callbacks waiting for login changes, keyed by the page's eventId. Every read and write
     * in this class synchronizes on the map itself. A callback stays here and is answered again on
     * each later change until offLoginChanged removes it.
     */
    public static Map<String, DYBridgeCallback> loginCallbacks = new HashMap<>();
    /**
     * Time in milliseconds of the last call isBtnFastClick let through; it starts at 0, so the
     * first call always passes.
     */
    private static long sLastClickTime;

    /**
     * Follow listeners registered with FollowManager, keyed by eventId, kept so the same listener
     * object can later be removed from FollowManager.
     */
    private static Map<String, FollowManager.IFollowListener> mListenerMap = new HashMap<>();


    /**
     * 获取用户信息
     */
    public static String getUserInfo(Context context, Map param, final DYBridgeCallback callback) {
        // Fields are read without a login check, so a logged-out caller gets whatever values
        // UserInfoManger holds.
        JSONObject object = new JSONObject();

        object.put("username", UserInfoManger.getInstance().getNickname());
        object.put("uid", UserInfoManger.getInstance().getUid());
        object.put("sex", UserInfoManger.getInstance().getSex());
        object.put("phone", UserInfoManger.getInstance().getPhone());
        object.put("avatar", UserInfoManger.getInstance().getAvatar());
        object.put("birthday", UserInfoManger.getInstance().getBirthday());
        object.put("nation", UserInfoManger.getInstance().getUserField("nation"));
        object.put("province", UserInfoManger.getInstance().getUserField("province"));
        object.put("city", UserInfoManger.getInstance().getUserField("city"));
        object.put("userProfile", UserInfoManger.getInstance().getUserField("userProfile"));

        // The same object goes to the callback and, as a JSON string, to the direct caller.
        callback.onResult(object);

        return object.toJSONString();
    }

    /**
     * 设置用户信息
     */
    public static void setUserInfo(Context context, Map params, final DYBridgeCallback callback) {

        // Edits are refused unless logged in; the message asks the user to log in first.
        if (!UserInfoManger.getInstance().isLoggedIn()) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "请先登陆");
        } else {
            SharedPreferences.Editor prefsEditor = UserInfoManger.getInstance().getPrefs().edit();
            UserInfo userInfo = UserInfoManger.getInstance().getUserInfo();
            // Counts the fields whose new value differs from the stored one; the editor is applied
            // and UserKit updated only when this count is above zero.
            int eventCount = 0;

            // Each block acts only when its key is present. String.valueOf turns any value into
            // text, so a number 1 becomes "1" and a null value becomes "null". The page key
            // "username" is saved under the preference key "nickname".
            if (params.containsKey("username")) {
                String nickname = String.valueOf(params.get("username"));
                // Equal values are skipped, so resending {username:"A"} when the nickname is
                // already "A" adds nothing to eventCount.
                if (!TextUtils.equals(userInfo.nickname, nickname)) {
                    prefsEditor.putString("nickname", String.valueOf(params.get("username")));
                    userInfo.nickname = nickname;
                    eventCount++;
                }
            }

            if (params.containsKey("sex")) {
                String sex = String.valueOf(params.get("sex"));
                if (!TextUtils.equals(userInfo.sex, sex)) {
                    prefsEditor.putString("sex", String.valueOf(params.get("sex")));
                    userInfo.sex = sex;
                    eventCount++;
                }
            }

            if (params.containsKey("avatar")) {
                String avatar = String.valueOf(params.get("avatar"));
                if (!TextUtils.equals(userInfo.avatar, avatar)) {
                    prefsEditor.putString("avatar", String.valueOf(params.get("avatar")));
                    userInfo.avatar = avatar;
                    eventCount++;
                }
            }

            if (params.containsKey("birthday")) {
                String birthday = String.valueOf(params.get("birthday"));
                if (!TextUtils.equals(userInfo.birthday, birthday)) {
                    prefsEditor.putString("birthday", String.valueOf(params.get("birthday")));
                    userInfo.birthday = birthday;
                    eventCount++;
                }
            }

            if (params.containsKey("nation")) {
                String nation = String.valueOf(params.get("nation"));
                if (!TextUtils.equals(userInfo.nation, nation)) {
                    prefsEditor.putString("nation", String.valueOf(params.get("nation")));
                    userInfo.nation = nation;
                    eventCount++;
                }
            }

            if (params.containsKey("province")) {
                String province = String.valueOf(params.get("province"));
                if (!TextUtils.equals(userInfo.province, province)) {
                    prefsEditor.putString("province", String.valueOf(params.get("province")));
                    userInfo.province = province;
                    eventCount++;
                }
            }

            if (params.containsKey("city")) {
                String city = String.valueOf(params.get("city"));
                if (!TextUtils.equals(userInfo.city, city)) {
                    prefsEditor.putString("city", String.valueOf(params.get("city")));
                    userInfo.city = city;
                    eventCount++;
                }
            }

            // A page sending only unchanged values or keys not handled here reaches the else
            // branch below with eventCount 0.
            if (params.containsKey("userProfile")) {
                String profile = String.valueOf(params.get("userProfile"));
                if (!TextUtils.equals(userInfo.userProfile, profile)) {
                    prefsEditor.putString("userProfile", String.valueOf(params.get("userProfile")));
                    userInfo.userProfile = profile;
                    eventCount++;
                }
            }

            // Example: {username:"B", sex:"1"} with stored sex already "1" gives eventCount 1.
            // Only nickname is written, apply persists it asynchronously, and UserKit receives the
            // changed userInfo.
            if (eventCount > 0) {
                prefsEditor.apply();
                UserKit.updateUserInfo(userInfo);
                callback.onResult(null);
            } else {
                // Nothing changed: the page gets an error saying the user info was not modified,
                // and no preferences are written.
                callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "用户信息没有修改");
            }
        }
    }

    /**
     * 刷新用户信息
     */
    public static void refreshUserInfo(Context context, Map param, final DYBridgeCallback callback) {
        // The loaded UserInfo is not passed back. The page only learns of success, or gets the
        // provider's own code and message on failure.
        UserKit.loadUserInfo(new Callback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo bean) {
                callback.onResult(null);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * 获取用户token
     */
    public static String getToken(Context context, Map param, final DYBridgeCallback callback) {
        String token = UserInfoManger.getInstance().getAccessToken();
        JSONObject object = new JSONObject();
        object.put("token", token);
        // The token object is delivered even when logged out. The second argument is empty when
        // logged in and "not login" otherwise, so a page must check that argument rather than the
        // token.
        callback.onResult(object, UserInfoManger.getInstance().isLoggedIn() ? "" : "not login");

        // Direct callers get the raw token string with no login flag.
        return token;
    }

    /**
     * 判断是否登陆
     */
    public static boolean isLogin(Context context, Map param, final DYBridgeCallback callback) {
        boolean isLogin = UserInfoManger.getInstance().isLoggedIn();
        JSONObject object = new JSONObject();
        // Stored here as a JSON boolean, while loginChanged sends the same key as the string "1"
        // or "0".
        object.put("isLogin", isLogin);
        callback.onResult(object);

        return isLogin;
    }

    /**
     * 退出登陆
     */
    public static void logout(Context context, Map param, final DYBridgeCallback callback) {
        // a page's call comes on the WebView's JS thread; the user's listeners update views
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // UserKit logs out first, so both the requesting page's result and the "0"
                // broadcast come after the state change. The requester is answered before the
                // registered listeners.
                UserKit.logout();
                callback.onResult(null);
                loginChanged("0");
            }
        });
    }

    /**
     * 手机号登录
     */
    public static void loginPhone(Context context, Map param, final DYBridgeCallback callback) {

        String phoneNum = (String) param.get("phoneNum");
        String areaCode = (String) param.get("areaCode");

        // Phone is checked before area code. The error message is the name of the first missing
        // parameter, such as "phoneNum".
        if (TextUtils.isEmpty(phoneNum)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "phoneNum");
        } else if (TextUtils.isEmpty(areaCode)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "areaCode");
        } else {
            // The page's phoneNum goes out under the key "phone", together with the fixed bizType
            // "12".
            Map<String, String> params = new HashMap<>();
            params.put("areaCode", areaCode);
            params.put("phone", phoneNum);
            params.put("bizType", "12");

            UserKit.login(params, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    JSONObject result = new JSONObject();
                    result.put("isSuccess", "true");
                    callback.onResult(result);
                    // Only success broadcasts; a failed login leaves registered pages unnotified.
                    loginChanged("1");
                }

                @Override
                public void onLoginFail(int errCode, String message) {
                    callback.onError(errCode, message);
                }
            });
        }
    }

    /**
     * Sends {isLogin: state} to every registered login callback, building a fresh JSONObject for
     * each callback.
     */
    private static void loginChanged(String state) {
        ArrayList<DYBridgeCallback> callbacks;
        synchronized (loginCallbacks) {
            // Copying the values under the lock and calling them outside it means a callback can
            // call onLoginChanged or offLoginChanged while being notified. The map is not changed
            // mid-iteration, and page code never runs while the lock is held.
            callbacks = new ArrayList<>(loginCallbacks.values());
        }
        for (DYBridgeCallback callback : callbacks) {
            JSONObject object = new JSONObject();
            object.put("isLogin", state);
            callback.onResult(object);
        }
    }

    /**
     * 发送验证码
     */
    public static void loginCaptchaSend(Context context, Map param, final DYBridgeCallback callback) {

        // The throttle runs before the parameter checks, so a call with a missing phone still
        // opens the 3000 ms window. For example, after a call accepted at t=0, a call at t=2000
        // fails with the interval error and one at t=3500 passes.
        if (isBtnFastClick(3 * 1000)) {
            callback.onError(DYBridgeCallback.ERROR_ACTIVE_INTERVAL, "操作过于频繁, 请稍后再试");
            return;
        }

        String phoneNum = (String) param.get("phoneNum");
        String areaCode = (String) param.get("areaCode");

        if (TextUtils.isEmpty(phoneNum)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "phoneNum");
        } else if (TextUtils.isEmpty(areaCode)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "areaCode");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("areaCode", areaCode);
            params.put("phone", phoneNum);
            params.put("bizType", "12");

            UserKit.loginByCaptcha(context, params, new CaptchaLoginProcessor.CaptchaCallback() {
                @Override
                public void onCaptchaSuccess() {
                    JSONObject result = new JSONObject();
                    result.put("isSuccess", "true");
                    // Success here only means a captcha was sent, so no login broadcast follows.
                    callback.onResult(result);
                }

                @Override
                public void onCaptchaFail(int errCode, String message) {
                    callback.onError(errCode, message);
                }
            });
        }

    }

    /**
     * 验证码登录
     */
    public static void loginCaptcha(Context context, Map param, final DYBridgeCallback callback) {
        // The captcha arrives under the key "captcha", but a missing one is reported as
        // "phoneCaptcha", the key used in the request map.
        String phoneNum = (String) param.get("phoneNum");
        String areaCode = (String) param.get("areaCode");
        String phoneCaptcha = (String) param.get("captcha");

        if (TextUtils.isEmpty(phoneNum)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "phoneNum");
        } else if (TextUtils.isEmpty(areaCode)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "areaCode");
        } else if (TextUtils.isEmpty(phoneCaptcha)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "phoneCaptcha");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("areaCode", areaCode);
            params.put("phone", phoneNum);
            params.put("phoneCaptcha", phoneCaptcha);

            UserKit.loginByCaptchaCode(context, params, new LoginProcessor.LoginCallback() {
                @Override
                public void success(LoginBean loginBean) {
                    JSONObject result = new JSONObject();
                    result.put("isSuccess", "true");
                    callback.onResult(result);
                    loginChanged("1");
                }

                @Override
                public void fail(int errCode, String message) {
                    callback.onError(errCode, message);
                }
            });
        }
    }

    /**
     * 第三方登陆
     */
    public static void loginUnion(Context context, Map param, final DYBridgeCallback callback) {
        // Only unionType is forwarded; how it selects a login provider is left to
        // UserKit.loginByUnion.
        String unionType = (String) param.get("unionType");

        if (TextUtils.isEmpty(unionType)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "unionType");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("unionType", unionType);
            UserKit.loginByUnion(context, params, new LoginProcessor.LoginCallback() {
                @Override
                public void success(LoginBean loginBean) {
                    JSONObject result = new JSONObject();
                    result.put("isSuccess", "true");
                    callback.onResult(result);
                    loginChanged("1");
                }

                @Override
                public void fail(int errCode, String message) {
                    callback.onError(errCode, message);
                }
            });
        }
    }

    /**
     * 监听登录状态变化
     */
    public static void onLoginChanged(Context context, Map param, final DYBridgeCallback callback) {
        // An empty eventId is only logged, and the callback gets no answer at all.
        String eventId = (String) param.get("eventId");
        if (TextUtils.isEmpty(eventId)) {
            MasterLog.f("event id is null...");
        } else {
            synchronized (loginCallbacks) {
                // Registering an eventId again replaces its earlier callback, so a page reusing
                // one id hears each change only once. The callback is not answered now, only on
                // later changes.
                loginCallbacks.remove(eventId);
                loginCallbacks.put(eventId, callback);
            }
        }
    }

    /**
     * 解除监听
     */
    public static void offLoginChanged(Context context, Map param, final DYBridgeCallback callback) {
        String eventId = (String) param.get("eventId");
        if (TextUtils.isEmpty(eventId)) {
            MasterLog.f("event id is null...");
            // Unlike onLoginChanged, an empty id is also reported to the page here, under the name
            // "id".
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "id");
        } else {
            synchronized (loginCallbacks) {
                loginCallbacks.remove(eventId);
            }
            // Answered with success whether or not the id was registered.
            callback.onResult(null);
        }
    }

    /**
     * 关注
     */
    public static void follow(Context context, Map param, final DYBridgeCallback callback) {
        // A missing uid becomes the text "null" through String.valueOf and is passed to
        // FollowManager as is.
        String uid = String.valueOf(param.get("uid"));
        FollowManager.getInstance().follow(uid, true, new FollowManager.Callback() {
            @Override
            public void onSuccess(String uid) {
                callback.onResult(null);
            }

            @Override
            public void onFail(int code, String msg) {
                // Any failure is reported as ERROR_ACTIVE_INTERVAL with a fixed follow-failed
                // message; FollowManager's code and message are dropped.
                callback.onError(DYBridgeCallback.ERROR_ACTIVE_INTERVAL, "关注失败");
            }
        });
    }

    /**
     * 取消关注
     */
    public static void unfollow(Context context, Map param, final DYBridgeCallback callback) {
        String uid = String.valueOf(param.get("uid"));
        // Same call as follow with false as the second argument; failures are mapped the same way,
        // with an unfollow-failed message.
        FollowManager.getInstance().follow(uid, false, new FollowManager.Callback() {
            @Override
            public void onSuccess(String uid) {
                callback.onResult(null);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onError(DYBridgeCallback.ERROR_ACTIVE_INTERVAL, "取消关注失败");
            }
        });
    }

    /**
     * 监听关注状态
     */
    public static void onFollowChanged(Context context, Map param, final DYBridgeCallback callback) {
        String eventId = (String) param.get("eventId");
        if (TextUtils.isEmpty(eventId)) {
            MasterLog.f("event id is null...");
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "id");
        } else {
            // Any earlier listener for this eventId is first removed from FollowManager, so
            // replacing it stops the old one from firing into the page.
            if (mListenerMap.containsKey(eventId)) {
                FollowManager.getInstance().removeListener(mListenerMap.get(eventId));
                mListenerMap.remove(eventId);
            }
            FollowManager.IFollowListener listener = new FollowManager.IFollowListener() {
                @Override
                public void onFollowState(String uid, boolean ifFollow, boolean isSucc) {
                    JSONObject object = new JSONObject();
                    object.put("uid", uid);
                    object.put("isFollow", ifFollow ? "1" : "0");
                    callback.onResult(object);
                }
            };
            // This method answers nothing on success; the callback is answered only from
            // onFollowState.
            FollowManager.getInstance().addListener(listener);
            mListenerMap.put(eventId, listener);
        }
    }

    /**
     * 解除监听关注状态
     */
    public static void offFollowChanged(Context context, Map param, final DYBridgeCallback callback) {
        String eventId = (String) param.get("eventId");
        if (TextUtils.isEmpty(eventId)) {
            MasterLog.f("event id is null...");
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "id");
        } else {
            // An unknown eventId is ignored.
            FollowManager.IFollowListener listener = mListenerMap.get(eventId);
            if (listener != null) {
                FollowManager.getInstance().removeListener(listener);
                mListenerMap.remove(eventId);
            }
        }
    }

    /**
     * Returns true when fewer than continueTime ms have passed since the last accepted call, and
     * leaves that time unchanged. Otherwise it records the current time and returns false.
     */
    public static boolean isBtnFastClick(int continueTime) {
        boolean flag = false;
        long curClickTime = java.lang.System.currentTimeMillis();
        // A difference of 0 or less, from two calls in the same millisecond or a clock set back,
        // counts as not fast and resets the time. The timestamp is static, so every caller of this
        // public method shares it.
        if ((curClickTime - sLastClickTime) > 0 && (curClickTime - sLastClickTime) < continueTime) {
            flag = true;
        } else {
            sLastClickTime = curClickTime;
        }
        return flag;
    }
}
