/*
 * Reads and writes the logged-in user's data in one SharedPreferences file named by
 * configFileName. A lazily built singleton opens the file from the library context. String reads
 * default to empty, numbers to 0 and booleans to false. getUserInfo assembles a UserInfo from the
 * User keys, parsing the JSON fields with fastjson, and login state is judged from the stored
 * access and refresh tokens alone.
 */
package com.evmeto.sdk.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYLibUtilsConfig;
import com.evmeto.sdk.user.bean.ChatSign;
import com.evmeto.sdk.user.bean.Member;
import com.evmeto.sdk.user.bean.UserInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 用户信息管理类
 */
public class UserInfoManger implements SHARE_PREF_KEYS {

    /**
     * Built on the first getInstance call and kept in a static field from then on.
     */
    private static UserInfoManger instance = null;
    private SharedPreferences prefs;

    public static UserInfoManger getInstance() {
        if (instance == null) {
            instance = new UserInfoManger();
        }
        return instance;
    }

    private UserInfoManger() {
       // Needs DYLibUtilsConfig to hold a context before the first getInstance call.
       prefs = DYLibUtilsConfig.getContext().getSharedPreferences(SHARE_PREF_KEYS.configFileName, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPrefs() {
        // Uses DYEnvConfig's context only when prefs is null; otherwise returns the cached
        // preferences.
        return prefs == null ? DYEnvConfig.context.getSharedPreferences(SHARE_PREF_KEYS.configFileName, Context.MODE_PRIVATE) : prefs;

    }

    /****************************************** 用户信息存储 ********************************************/

    public String getUid() {
        return getString(SHARE_PREF_KEYS.User.keyUid);
    }

    public String getSex(){
        return getString(SHARE_PREF_KEYS.User.keySex);
    }

    // 修改用户昵称
    public void setNickname(String nickname) {
        // apply writes to disk in the background, but the new value can be read from the same
        // preferences at once.
        getPrefs().edit()
                .putString(SHARE_PREF_KEYS.User.keyNickname, nickname)
                .apply();
    }

    public String getAccessToken() {
        return getString(SHARE_PREF_KEYS.Login.keyAccessToken);
    }

    public String getRefreshToken() {
        return getString(SHARE_PREF_KEYS.Login.keyRefreshToken);
    }

    public String getLongToken() {
        // Read under a literal key, not one from SHARE_PREF_KEYS.
        return getString("long_token");
    }

    public String getString(String key) {
        return getPrefs().getString(key, "");
    }

    public List<Member> getMemberUnion() {
        return JSON.parseArray(getString(SHARE_PREF_KEYS.User.keyMemberUnion), Member.class);
    }

    public long getLong(String key) {
        return getPrefs().getLong(key, 0);
    }

    public int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public boolean isLoggedIn() {
        String accessToken = getString(SHARE_PREF_KEYS.Login.keyAccessToken);
        String refreshToken = getString(SHARE_PREF_KEYS.Login.keyRefreshToken);

        // Both tokens must be non-empty; their expiry is not checked here, see checkTokenExpiry.
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
    }

    public String getRefreshTime() {
        return getString(SHARE_PREF_KEYS.Login.keyRefreshTime);
    }

    public String getPhone() {
        // Same entry as User.keyPhone, but when the key is missing this defaults to "0", where
        // getUserPhone returns empty.
        return getPrefs().getString("phone", "0");
    }

    /**
     * The bound phone as saved with the profile ("areaCode number"), empty when none.
     */
    public String getUserPhone() {
        return getString(SHARE_PREF_KEYS.User.keyPhone);
    }

    /**
     * One saved profile field by its key, e.g. "city"; empty when missing.
     */
    public String getUserField(String key) {
        return getString(key);
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public void putString(String key, String value) {
        getPrefs().edit()
                .putString(key, value)
                .apply();
    }

    /**
     * @return 账号ID
     */
    public String getUserId() {
        return getString(SHARE_PREF_KEYS.User.keyUid);
    }

    /**
     * @return 用户昵称
     */
    public String getNickname() {
        return getString(SHARE_PREF_KEYS.User.keyNickname);
    }
    /**
     * @return 用户头像
     */
    public String getAvatar() {
        return getString(SHARE_PREF_KEYS.User.keyAvatar);
    }

    public String getBirthday() {
        return getString(SHARE_PREF_KEYS.User.keyBirthday);
    }

    /**
     * 格式化数值，一万及以上以“万”为单位
     */
    private static String formatCount(double count) {
        // Example: 9876.5 gives "9876.5" and 12.10 gives "12.1", since trailing zeros are dropped.
        // 12345 becomes 1.2345 and then "1.23万", always with two decimals at or above the
        // threshold.
        DecimalFormat df = new DecimalFormat("0.##");
        String pf;
        if (count < 10000.0) {
            pf = df.format(count);
        } else {
            double num = count / 10000.0;
            pf = String.format("%.2f", num) + "万";
        }
        return pf;
    }

    public ChatSign getChatSign() {

        // Parsed with fastjson from the JSON text stored under the chatSign key.
        return JSON.parseObject(getString(SHARE_PREF_KEYS.User.keyChatSign), ChatSign.class);
    }
    public List<Member> getMembers() {
        return JSON.parseArray(getString(SHARE_PREF_KEYS.User.keyMemberUnion), Member.class);
    }

    // 读取本地保存的用户信息
    public UserInfo getUserInfo() {

        UserInfo userInfo = new UserInfo();

        userInfo.uid = getString(SHARE_PREF_KEYS.User.keyUid);
        userInfo.avatar = getString(SHARE_PREF_KEYS.User.keyAvatar);
        userInfo.birthday = getString(SHARE_PREF_KEYS.User.keyBirthday);
        userInfo.chatSign = getChatSign();
        userInfo.city = getString(SHARE_PREF_KEYS.User.keyCity);
        userInfo.nation = getString(SHARE_PREF_KEYS.User.keyNation);
        userInfo.nickname = getString(SHARE_PREF_KEYS.User.keyNickname);
        userInfo.phone = getString(SHARE_PREF_KEYS.User.keyPhone);
        userInfo.province = getString(SHARE_PREF_KEYS.User.keyProvince);
        userInfo.sex = getString(SHARE_PREF_KEYS.User.keySex);
        userInfo.userProfile = getString(SHARE_PREF_KEYS.User.keyUserProfile);
        // Only chatSign and memberUnion are parsed; the other fields are plain strings, empty when
        // absent.
        userInfo.memberUnion = getMembers();

        return userInfo;

    }

    public boolean loginPending = false;

}
