/*
 * Contract for a view that shows a shared item's title, the owner's nickname and an avatar loaded
 * from a URL.
 */
package com.evmeto.tribe.chatroom.share.view;

public interface IShareTitleView {
    void setTitle(String text);

    void setNickname(String text);

    void setAvatar(String url);
}
