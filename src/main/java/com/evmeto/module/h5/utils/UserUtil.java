package com.evmeto.module.h5.utils;

import com.evmeto.sdk.net.bean.SdkNetParameterBean;
import com.evmeto.sdk.user.UserInfoManger;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed values: empty uid and nickname, a new empty list, and never logged in; the tokens are
 * UserInfoManger's.
 */
public class UserUtil {
    public static String getUid() {
        return "";
    }

    public static List<SdkNetParameterBean> getNetParams() {
        return new ArrayList<>();
    }

    public static boolean isLogin() {
        return false;
    }

    public static String getNickname() {
        return "";
    }

    public static String getToken() {
        return UserInfoManger.getInstance().getAccessToken();
    }

    public static String getLongToken() {
        return UserInfoManger.getInstance().getLongToken();
    }
}
