package com.evmeto.sdk.user.callback;

import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.bean.UserInfo;

/**
 * {@link UserStateInterface} with empty methods, so a listener overrides only the events it needs.
 */
public abstract class DefaultUserStateInterface implements UserStateInterface {

    /** Hands the logged-in user to {@link #onLogin(UserInfo)}. */
    @Override
    public void onLogin() {
        onLogin(UserInfoManger.getInstance().getUserInfo());
    }

    /** A login, with the user now logged in. */
    public void onLogin(UserInfo userInfo) {
    }

    @Override
    public void onLoginCancel() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
    }

    @Override
    public void onExit() {
    }
}
