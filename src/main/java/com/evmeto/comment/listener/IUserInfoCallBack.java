package com.evmeto.comment.listener;

/**
 * The host app's user, as the comment module reads it.
 */
public interface IUserInfoCallBack {
    String getToken();

    void setUserInfo(String key, String value);

    String getUserId();

    String getNickname();

    String getAvatar();

    String getSex();

    boolean isLogin();

    void openHomeActivity();

    /**
     * Asks the host to sign in; a host without a sign-in screen of its own does nothing.
     */
    default void requestLogin() {
    }
}
