/*
 * Names the SharedPreferences file and the keys under which login and profile data are kept.
 * UserInfoManger implements this interface and opens the file named configFileName. It reads
 * tokens through the Login keys and the profile through the User keys, and the nested interfaces
 * keep keys with equal names apart in code.
 */
package com.evmeto.sdk.user;

public interface SHARE_PREF_KEYS {

    String configFileName                   = "Config";

    /**
     * A second file name, separate from configFileName; UserInfoManger opens only the
     * configFileName file.
     */
    String userInfoPrefsName = "DY_user_info";
    String keyUid                           = "uid";
    String keyEncryptedUid                  = "encrypted_uid";
    String keyUsername                      = "username";
    String keyNickname                      = "nickname";
    String keyEmail                         = "email";
    String keyEmailStatus                   = "email_status";
    String keyLastLogin                     = "lastlogin";
    String keyAvatar                        = "avatar";
    String keyAvatarMiddle                 = "avatar_middle";
    String keyMobilePhone                  = "mobile_phone";
    String keyPhoneStatus                  = "phone_status";
    String keyQq                            = "qq";
    String keyLever                        = "lever";
    String keyFollow                        = "follow";
    String keyHasRoom                       = "has_room";
    String keyIdent                         = "ident";
    String keyIdentStatus                   = "ident_status";
    String keyBirthday                      = "birthday";
    String keySex                           = "sex";
    String keyLocation                      = "location";
    String keyIsRegByThird                 = "is_reg_by_third";
    String keyIsForeignTel                  = "is_foreign_tel";
    String keyUserSignature                 = "user_signature";
    String keyUserPlace                     = "user_place";
    /**
     * 是否为竖屏直播间主
     */
    String keyUserLiveIsVertical            = "uer_live_is_vertical";
    /**
     * 是否拥有用户贵族特权
     */
    String keyUserIsNoble                   = "user_is_noble";
    /**
     * 是否拥有用户贵族特权弹幕
     */
    String keyUserIsNobleProp               = "user_is_noble_prop";
    /**
     * 用户贵族等级
     */
    String keyNobleLevel                    = "noble_level";

    /**
     * Token keys. refreshTime holds a number as text, which checkTokenExpiry parses and compares
     * with server time in milliseconds; isLoggedIn tests only the two token keys.
     */
    interface Login{

        String keyAccessToken                   = "accessToken";
        String keyRefreshToken                  = "refreshToken";
        String keyRefreshTime                  = "refreshTime";
        String keyIsReg                        = "isReg";

    }

    /**
     * Profile keys that getUserInfo reads back. chatSign and memberUnion hold JSON text, and phone
     * holds the string that getPhone and getUserPhone both read.
     */
    interface User{

        /**
         * Same string as the top-level keyUid, so both constants address one entry in the same
         * file.
         */
        String keyUid                           = "uid";
        String keyNickname                      = "nickname";
        String keySex                           = "sex";
        String keyBirthday                      = "birthday";
        String keyAvatar                        = "avatar";
        String keyNation                        = "nation";
        String keyProvince                      = "province";
        String keyCity                          = "city";
        String keyChatSign                      = "chatSign";
        String keyPhone                         = "phone";
        String keyMemberUnion                   = "memberUnion";
        String keyUserProfile                   = "userProfile";

    }

}
