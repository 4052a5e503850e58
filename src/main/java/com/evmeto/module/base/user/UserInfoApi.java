/*
 * Contract for reading the signed-in user's ids, token, names, avatar and login state.
 */
package com.evmeto.module.base.user;

public interface UserInfoApi {

    String getUserId();

    String getUid();

    String getUsername();

    String getToken();

    boolean isLogin();

    String getNickName();

    String getAvatarUrl();
}
