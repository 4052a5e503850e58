/*
 * Router provider interface, extending IDYProvider, declaring IM setup through initIM with an
 * Application, two login variants, and opening or sharing into a chat room by ID.
 */
package com.evmeto.tribe.api.chatroom;

import android.app.Application;
import android.content.Context;

import com.evmeto.lib.dyrouter.api.IDYProvider;

public interface IModuleChatRoomApi extends IDYProvider {
    void openChatRoom(Context context, String chatRoomID, String title);

    void shareToChatRoom(Context context, String chatRoomId, String shareContent);

    void initIM(Application application, String openAppId);

    void loginIM(String accountId, String accountToken);

    void loginIMWithSession(String accountId, String accountToken);
}
