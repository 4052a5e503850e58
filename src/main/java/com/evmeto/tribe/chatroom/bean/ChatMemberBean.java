/*
 * Chat member identity whose setters skip blank input and return this for chaining.
 */
package com.evmeto.tribe.chatroom.bean;

import com.evmeto.lib.utils.DYStrUtils;

import java.io.Serializable;

public class ChatMemberBean implements Serializable {
    public String id;
    public String nickname;
    public String icon;

    public ChatMemberBean(String id) {
        this.id = id;
    }

    /**
     * A blank icon, as judged by isBlankOrNullMatch, leaves the current icon in place, so a
     * chained call never erases one.
     */
    public ChatMemberBean setIcon(String icon) {
        if(!DYStrUtils.isBlankOrNullMatch(icon)) {
            this.icon = icon;
        }
        return this;
    }

    public ChatMemberBean setNickname(String nickname) {
        // Uses isEmptyOrNull, a different check from the one setIcon uses.
        if(!DYStrUtils.isEmptyOrNull(nickname)) {
            this.nickname = nickname;
        }
        return this;
    }
}
