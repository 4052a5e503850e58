/*
 * Runs a chat room login: it signs into the IM service with one of several credentials, joins the
 * room's group, and reports the outcome to the hosting activity when that activity implements
 * ILoginLogic. login chooses the path. A session already flagged as logged in joins directly.
 * Otherwise the credential is the signed-in user's saved chat sign, a fixed debug identity, or a
 * guest identity fetched from the chat room config API and cached statically across instances.
 * loginTencentIM and joinChatGroup chain asynchronously, and a join error for an expired signature
 * restarts login. The instance also registers as the login-result listener of the IM user-state
 * object, and logout unregisters it.
 */
package com.evmeto.tribe.chatroom.manager;

import android.app.Activity;
import android.util.Log;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.UserProxy;
import com.evmeto.sdk.user.bean.ChatSign;
import com.evmeto.sdk.user.callback.UserStateInterface;
import com.evmeto.tribe.chatroom.ChatRoomConfigBean;
import com.evmeto.tribe.chatroom.net.ChatRoomApi;
import com.tencent.imsdk.TIMCallBack;
import com.dranorex.im.IMKit;
import com.dranorex.im.TIMKitImpl;
import com.dranorex.im.UserStateIMImpl;
import com.dranorex.im.appinit.IMAppinit;
import com.dranorex.im.base.IMKitCallBack;

import java.lang.ref.WeakReference;

/**
 * <p>登录流程统一接管类<p>
 */
public class LoginLogic implements UserStateIMImpl.IMLoginResult {

    private static final String TAG = "ChatroomLogin";
    /**
     * A weak reference keeps pending network or IM callbacks from holding a finished activity.
     * Results that arrive after the activity is collected are dropped.
     */
    private WeakReference<Activity> activityRef;
    private UserStateIMImpl imUserState;
    /**
     * The last requested room id, reused when the IM user-state object reports a login result.
     */
    private String chatId;
    /**
     * The identity last passed to loginTencentIM; it is reported to the activity on a successful
     * join.
     */
    private String userId;

    /**
     * Static, so guest config fetched once is reused by later instances without another request.
     * It is stored only when defaultId is present.
     */
    private static ChatRoomConfigBean cachedConfig;

    public LoginLogic(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void login(String chatId) {
        this.chatId = chatId;
        // Looks up the IM user-state listener once per instance and registers this object as its
        // result callback, so onSuccess and onError below receive its login results.
        if (imUserState == null) {
            for (UserStateInterface l : UserProxy.getListeners()) {
                if (l instanceof UserStateIMImpl) {
                    imUserState = (UserStateIMImpl) l;
                    imUserState.setIMLoginResult(this);
                    break;
                }
            }
        }
        // IMKit.loggedIn is a shared flag. getSavedSign sets it, and both a failed loginTencentIM
        // and the expired-signature path clear it.
        if (IMKit.loggedIn) {
            Log.i(TAG, "用户已登录");
            joinChatGroup(chatId, false);
        } else {
            ChatSign chatSign = getSavedSign();
            if (chatSign != null) {
                loginTencentIM(chatId, false, chatSign.identifier, chatSign.sign);
            } else {
                if (DYEnvConfig.DEBUG && DYKV.getDefault().getBoolean("IMUseDefaultUser", false)) {
                    // Debug builds with the IMUseDefaultUser switch set log in with a fixed
                    // identifier and signature instead of guest config.
                    loginTencentIM(chatId, false, "2020191002", "eJwsjk3LgkAURv-LXb-43nsbP2agRRkVoSuNclk46UUSM5Eo*u9R4-YceJ7zgjzJPPvopLdgiHWAiH8-KKVtB7mI7cEAIyNpQmRw9l42p66TEgwpRA5nRHoyUoGBMYk3C38Vt2ebNrftTj3xGGfrVB-qUfpI1XsMllQV-3kxnyYHuX4b-JAiVqyVo6P79xDenwAAAP--qsQwQA__");
                } else {
                    if (cachedConfig == null) {
                        // Both guest branches pass needReload as true, so the activity is told to
                        // refresh after the join.
                        ServiceGenerator.createHostService(ChatRoomApi.class)
                                .getChatRoomConfig()
                                .subscribe(new APISubscriber<ChatRoomConfigBean>() {
                                    @Override
                                    public void onNext(ChatRoomConfigBean o) {
                                        handleConfig(o);
                                    }

                                    public void handleConfig(ChatRoomConfigBean roomConfig) {
                                        // The appId is saved under IMAppinit.KEY_APP_ID whenever
                                        // it is present, even if the guest login cannot go on.
                                        if (roomConfig != null && !DYStrUtils.isBlankOrNullMatch(roomConfig.appId)) {
                                            DYKV.getDefault().putStringAlt(IMAppinit.KEY_APP_ID, roomConfig.appId);
                                        }
                                        if (roomConfig == null || DYStrUtils.isBlankOrNullMatch(roomConfig.defaultId)) {
                                            notifyLoginFailed(0, "对不起，游客信息获取失败，请检查是否授权应用获取设备信息");
                                        } else {
                                            cachedConfig = roomConfig;
                                            loginTencentIM(chatId, true, cachedConfig.defaultId, cachedConfig.defaultSig);
                                        }
                                    }

                                    @Override
                                    protected void onError(int errorCode, String errMsg, Throwable throwable) {
                                        Log.i(TAG, String.format("get chat room default use info failed,errorCode:%d,errMsg:%s,chatId:%s", errorCode, errMsg, chatId));
                                        notifyLoginFailed(1, "对不起，游客信息获取失败，请检查您的网络或者是否授权应用获取设备信息以及访问网络权限");
                                    }

                                });
                    } else {
                        loginTencentIM(chatId, true, cachedConfig.defaultId, cachedConfig.defaultSig);
                    }
                }
            }
        }
    }

    private void loginTencentIM(final String chatId, final boolean needReload, String userId, String userSig) {
        // Stored before the asynchronous call so that a successful join can report it.
        this.userId = userId;
        TIMKitImpl.login(userId, userSig, new IMKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                joinChatGroup(chatId, needReload);
            }

            @Override
            public void onError(String module, int code, String desc) {
                Log.i(TAG, String.format("TM login failed,errorCode:%d,errMsg:%s,chatId:%s", code, desc, chatId));
                // Clears the shared flag so the next login call does not skip straight to joining.
                IMKit.loggedIn = false;
                notifyLoginFailed(2, "对不起，登录聊天室服务器失败:" + desc);
            }
        });
    }

    private void joinChatGroup(final String chatId, final boolean needReload) {
        ChatIMManager.applyJoinGroup2(chatId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.i(TAG, String.format("TM join group failed,errorCode:%d,errMsg:%s,chatId:%s", code, desc, chatId));
                // An error meaning the user is already a member is treated as a successful join.
                if (code == 10013) {//已经在群里了
                    onSuccess();
                } else if (code == 6014) {//你的签名已经失效
                    // Only when flagged as logged in: clear the flag and rerun login to sign in
                    // again. Otherwise the error is reported as a join failure.
                    if (IMKit.loggedIn) {
                        // With the flag cleared, login takes a credential path; getSavedSign sets
                        // the flag back to true when a saved sign exists.
                        IMKit.loggedIn = false;
                        login(chatId);
                    } else {
                        notifyLoginFailed(3, "对不起，加入聊天室群组失败:" + desc);
                    }
                } else {
                    notifyLoginFailed(3, "对不起，加入聊天室群组失败:" + desc);
                }
            }

            @Override
            public void onSuccess() {
                // Success is delivered only if the activity is still alive and implements
                // ILoginLogic.
                Activity activity = activityRef.get();
                if (activity instanceof ILoginLogic) {
                    ((ILoginLogic) activity).onLoginSuccess(chatId, userId, needReload);
                }
            }
        });
    }

    @Override
    public void onSuccess(Object data) {
        // A login result from the IM user-state object re-enters login with the last room id.
        login(chatId);
    }

    @Override
    public void onError(int errorCode, String errMsg) {
        // Errors from the user-state object are only shown as a toast and are not passed to
        // ILoginLogic.
        ToastUtils.show(String.format("TM join group failed,errorCode:%d,errMsg:%s,chatId:%s", errorCode, errMsg, chatId));
    }

    /**
     * Error types: 0 means no guest id in the config, 1 means the config request failed, 2 means
     * IM login failed, and 3 means the group join failed.
     */
    private void notifyLoginFailed(int type, String msg) {
        Activity activity = activityRef.get();
        if (activity instanceof ILoginLogic) {
            ((ILoginLogic) activity).onLoginError(type, msg);
        }
    }

    /**
     * Returns the signed-in user's chat sign only when its identifier is not blank, and in that
     * case also marks IMKit as logged in. Guests and users without a usable sign get null, which
     * sends login to the debug or guest path.
     */
    private ChatSign getSavedSign() {
        ChatSign chatSign = null;
        if (UserInfoManger.getInstance().isLoggedIn()) {
            chatSign = UserInfoManger.getInstance().getChatSign();
            if (chatSign != null && !DYStrUtils.isBlankOrNullMatch(chatSign.identifier)) {
                IMKit.loggedIn = true;
            } else {
                chatSign = null;
            }
        }
        return chatSign;
    }

    public void logout() {
        // Stops login results from reaching this object. Because imUserState stays set, a later
        // login call does not register again.
        if (imUserState != null) {
            imUserState.setIMLoginResult(null);
        }
    }

    /**
     * Implemented by the activity passed to the constructor so it can receive login outcomes; any
     * other activity receives nothing.
     */
    public interface ILoginLogic {
        /**
         * TM登录成功
         *
         * @param chatId    房间Id
         * @param userId    TM用户Id
         * @param needFresh 是否需要刷新页面
         */
        void onLoginSuccess(String chatId, String userId, boolean needFresh);

        /**
         * TM登录失败
         *
         * @param type 错误类型
         * @param msg  错误详情
         */
        void onLoginError(int type, String msg);
    }
}
