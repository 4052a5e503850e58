/*
 * Lazily created singleton that answers login-state and profile queries by forwarding each one to
 * `UserInfoManger`, so it holds no user data of its own. `HeaderHelper` reads the request token
 * through it.
 */
package com.evmeto.comment.data;

import com.evmeto.sdk.user.UserInfoManger;

/**
 * @Description 登录管理
 */
public class LoginUserManager {

    /**
     * `volatile` is needed by the double-checked locking below, so a thread that skips the lock
     * never sees a partly constructed instance.
     */
    private static volatile LoginUserManager instance;

    private LoginUserManager() {
    }

    public static LoginUserManager getInstance() {
        if (null == instance) {
            synchronized (LoginUserManager.class) {
                if (null == instance) {
                    instance = new LoginUserManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否登陆
     */
    public boolean isLogin() {
        return UserInfoManger.getInstance().isLoggedIn();
    }

    /**
     * Returns the constant 0 and does not consult `UserInfoManger`.
     */
    public int getDefaultUserId() {
        return 0;
    }

    /**
     * 获取用户的token
     */
    public String getToken() {
        return UserInfoManger.getInstance().getAccessToken();
    }

    public String getUid() {
        return UserInfoManger.getInstance().getUserId();
    }

    public String getNickname() {
        return UserInfoManger.getInstance().getNickname();
    }

    public String getAvatarUrl() {
        return UserInfoManger.getInstance().getAvatar();
    }
}
