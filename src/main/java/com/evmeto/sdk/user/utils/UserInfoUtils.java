/*
 * Persists the logged-in user's profile and login tokens as string entries in the
 * SharedPreferences supplied by UserInfoManger, and wipes them on clear. Each writer opens one
 * editor, stages all its keys and commits once with apply(), which writes to disk asynchronously.
 * saveUserInfo and saveUserInfoJson share keys such as uid, avatar, nickname, sex and birthday, so
 * whichever runs last sets those values.
 */
package com.evmeto.sdk.user.utils;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.bean.UserInfo;

public class UserInfoUtils {

    public static void saveUserInfo(UserInfo userInfo) {
        SharedPreferences prefs = UserInfoManger.getInstance().getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        // chatSign and memberUnion are objects, so they are stored as fastjson JSON strings that
        // readers must parse back. A null plain string field removes its key, as
        // SharedPreferences.Editor.putString does for null.
        edit.putString("uid", userInfo.uid)
                .putString("avatar", userInfo.avatar)
                .putString("birthday", userInfo.birthday)
                .putString("chatSign", JSON.toJSONString(userInfo.chatSign))
                .putString("city", userInfo.city)
                .putString("memberUnion", JSON.toJSONString(userInfo.memberUnion))
                .putString("nation", userInfo.nation)
                .putString("nickname", userInfo.nickname)
                .putString("phone", userInfo.phone)
                .putString("province", userInfo.province)
                .putString("sex", userInfo.sex)
                .putString("userProfile", userInfo.userProfile);
        edit.apply();
    }

    public static void saveLoginBean(LoginBean loginBean) {
        SharedPreferences prefs = UserInfoManger.getInstance().getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        // Tokens and isReg go into the same preferences as the profile, so clearUserInfo discards
        // them too.
        edit.putString("accessToken", loginBean.accessToken)
                .putString("refreshTime", loginBean.refreshTime)
                .putString("refreshToken", loginBean.refreshToken)
                .putString("isReg", loginBean.isReg);
        edit.apply();
    }

    public static void clearUserInfo() {
        SharedPreferences prefs = UserInfoManger.getInstance().getPrefs();
        // clear() drops every key in this preferences file, login tokens included, not only the
        // profile entries.
        prefs.edit().clear().apply();
    }

    public static void saveUserInfoJson(String user) {
        // A key absent from the JSON yields null from getString, which removes the matching
        // preference instead of keeping an older value.
        JSONObject userObject = JSONObject.parseObject(user);
        SharedPreferences prefs = UserInfoManger.getInstance().getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("uid", userObject.getString("uid"));
        edit.putString("username", userObject.getString("username"));
        edit.putString("nickname", userObject.getString("nickname"));
        edit.putString("email", userObject.getString("email"));
        edit.putString("qq", userObject.getString("qq"));
        edit.putString("mobile_phone", userObject.getString("mobile_phone"));
        edit.putString("is_foreign_tel", userObject.getString("is_foreign_tel"));
        edit.putString("phone_status", userObject.getString("phone_status"));
        edit.putString("email_status", userObject.getString("email_status"));
        // Several JSON keys are stored under other names: avatar_big becomes avatar, place becomes
        // user_place, signature becomes user_signature and encUid becomes encrypted_uid.
        edit.putString("avatar", userObject.getString("avatar_big"));
        edit.putString("avatar_middle", userObject.getString("avatar_middle"));

        edit.putString("location", userObject.getString("location"));
        edit.putString("sex", userObject.getString("sex"));
        edit.putString("birthday", userObject.getString("birthday"));
        edit.putString("is_reg_by_third", userObject.getString("is_reg_by_third"));
        edit.putString("user_place", userObject.getString("place"));
        edit.putString("user_signature", userObject.getString("signature"));
        edit.putString("follow", userObject.getString("follow"));
        edit.putString("ident", userObject.getString("ident"));
        edit.putString("ident_status", userObject.getString("ident_status"));
        edit.putString("encrypted_uid", userObject.getString("encUid"));

        edit.putString("lastlogin", userObject.getString("lastlogin"));

        edit.apply();
    }
}
