/*
 * Static holder for one shared UserInfoApi; the getter throws NullPointerException until
 * setUserInfoApi has stored a non-null instance.
 */
package com.evmeto.module.base.user;

public class UserBox {

    private static UserInfoApi userInfoApi;

    public static void setUserInfoApi(UserInfoApi userInfoApi) {
        UserBox.userInfoApi = userInfoApi;
    }

    public static UserInfoApi getUserInfoApi() {
        if (userInfoApi == null) {
            throw new NullPointerException("you must call UserBox#init first");
        }
        return userInfoApi;
    }
}
