/*
 * Session listener that mirrors the app's login state into IM. On the app's login it reads the
 * chat sign from UserInfoManger, logs in to IM with its identifier and sign, and reports the
 * outcome to an optional IMLoginResult. On the app's logout it logs out of IM. Without a usable
 * chat sign the IM login is skipped.
 */
package com.dranorex.im;

import com.dranorex.im.base.IMKitCallBack;
import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.bean.ChatSign;
import com.evmeto.sdk.user.callback.DefaultUserStateInterface;
import com.orhanobut.logger.MasterLog;

/**
 * Follows the app's session: logs the user in to IM with their chat sign when they log in, and
 * out of IM when they log out.
 */
public class UserStateIMImpl extends DefaultUserStateInterface {

    private static final String TAG = "UserStateIMImpl";

    /** Told the outcome of the IM login that follows the app's login. */
    public interface IMLoginResult {
        void onSuccess(Object data);

        void onError(int errorCode, String errMsg);
    }

    /**
     * Optional; read only when the IM answer arrives, so it may be set after login has started.
     */
    private IMLoginResult imLoginResult;

    public void setIMLoginResult(IMLoginResult imLoginResult) {
        this.imLoginResult = imLoginResult;
    }

    @Override
    public void onLogin() {
        ChatSign chatSign = UserInfoManger.getInstance().getChatSign();
        // A missing sign or a blank identifier skips login entirely, and imLoginResult is then
        // never called.
        if (chatSign == null || DYStrUtils.isBlankOrNullMatch(chatSign.identifier)) {
            MasterLog.g(TAG, "no chat sign, IM stays logged out");
            return;
        }
        IMKit.login(chatSign.identifier, chatSign.sign, new IMKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                MasterLog.g(TAG, "IM login success");
                if (imLoginResult != null) {
                    imLoginResult.onSuccess(data);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                MasterLog.g(TAG, "IM login failed: " + errCode + " " + errMsg);
                if (imLoginResult != null) {
                    // The module name from the kit is dropped; only the code and message reach the
                    // listener.
                    imLoginResult.onError(errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void onLogout() {
        // IM logout is attempted even when the IM login was skipped, and a failure is only logged.
        IMKit.logout(new IMKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                MasterLog.g(TAG, "IM logout failed: " + errCode + " " + errMsg);
            }
        });
    }
}
