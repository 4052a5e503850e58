/*
 * Listener for user session events: login, login cancel, logout, refresh, changed UserInfo and
 * exit.
 */
package com.evmeto.sdk.user.callback;

import com.evmeto.sdk.user.bean.UserInfo;

public interface UserStateInterface {
    String TAG = "UserStateInterface";

    void onLogin();

    void onLoginCancel();

    void onLogout();

    void onRefresh();

    void onUserInfoChanged(UserInfo userInfo);

    void onExit();

}
