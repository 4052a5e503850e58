package com.evmeto.module.h5.utils;

import com.evmeto.sdk.net.bean.SdkNetParameterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method returns a fixed value: empty uid and nickname, a new empty list, and never logged
 * in.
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
}
