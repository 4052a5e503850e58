/*
 * Passes each user query to the UserInfoManger singleton and caches nothing, so every call
 * reflects the current login state.
 */
package com.dranorex;

import com.evmeto.module.base.user.UserInfoApi;
import com.evmeto.sdk.user.SHARE_PREF_KEYS;
import com.evmeto.sdk.user.UserInfoManger;

/**
 * Reports the session UserInfoManger keeps; with no user logged in the strings are empty.
 */
public class UserInfoImpl implements UserInfoApi {
    @Override
    public String getUserId() {
        return UserInfoManger.getInstance().getUserId();
    }

    @Override
    public String getUid() {
        return UserInfoManger.getInstance().getUid();
    }

    @Override
    public String getUsername() {
        // The username is read by its SHARE_PREF_KEYS key because it has no dedicated getter.
        return UserInfoManger.getInstance().getString(SHARE_PREF_KEYS.keyUsername);
    }

    @Override
    public String getToken() {
        return UserInfoManger.getInstance().getAccessToken();
    }

    @Override
    public boolean isLogin() {
        return UserInfoManger.getInstance().isLoggedIn();
    }

    @Override
    public String getNickName() {
        return UserInfoManger.getInstance().getNickname();
    }

    @Override
    public String getAvatarUrl() {
        return UserInfoManger.getInstance().getAvatar();
    }
}
