package com.evmeto.tribe.api.chatroom;

import android.app.Application;
import android.content.Context;

import com.evmeto.lib.dyrouter.api.IDYProvider;

/**
 * Chat room module exposed as a router provider; callers pass the context, ids and signatures.
 */
public interface IModuleChatRoomApi extends IDYProvider {
    void init(Application application, String appID);

    void login(String userID, String sig);

    void bindUser(String userID, String sig);

    void openChatRoom(Context context, String chatRoomID, String title);

    void openGroupChat(Context context, String groupID, String title);

    void shareToChatRoom(Context context, String chatRoomId, String shareContent);
}
