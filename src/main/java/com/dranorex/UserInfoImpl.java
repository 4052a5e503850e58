package com.dranorex;

import com.evmeto.module.base.user.UserInfoApi;

/**
 * Reports no logged-in user; every string getter returns null.
 */
public class UserInfoImpl implements UserInfoApi {
    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getUid() {
        return null;
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public String getNickName() {
        return null;
    }

    @Override
    public String getAvatarUrl() {
        return null;
    }

    @Override
    public String getUsername() {
        return null;
    }
}
