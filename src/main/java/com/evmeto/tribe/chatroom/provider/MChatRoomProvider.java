/*
 * Implements the chat room module API by turning its calls into ChatRoomActivity launches and IM
 * setup. Opening and sharing both build an intent that carries the room id and differ only in the
 * second extra. Both do nothing when the context is null or the id is empty, and sharing also
 * requires a logged-in user. IM initialisation goes to IMAppinit, and both login variants go to
 * ChatIMManager.
 */
package com.evmeto.tribe.chatroom.provider;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evmeto.lib.dyrouter.annotation.Route;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.tribe.api.chatroom.IModuleChatRoomApi;
import com.evmeto.tribe.chatroom.manager.ChatIMManager;
import com.evmeto.tribe.chatroom.view.ChatRoomActivity;
import com.dranorex.im.appinit.IMAppinit;

@Route
public class MChatRoomProvider implements IModuleChatRoomApi {

    @Override
    public void openChatRoom(Context context, String chatRoomId, String chatRoomName) {
        if (context != null && !TextUtils.isEmpty(chatRoomId)) {
            Intent chatRoomIntent = new Intent(context, ChatRoomActivity.class);
            chatRoomIntent.putExtra("chat_room_id", chatRoomId);
            chatRoomIntent.putExtra("chat_room_name", chatRoomName);
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ChatRoomActivity in the task
            // forward instead of stacking a new one; setFlags replaces any flags already on the
            // intent.
            chatRoomIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(chatRoomIntent);
        }
    }

    @Override
    public void shareToChatRoom(Context context, String chatRoomId, String shareContentId) {
        if (context != null && !TextUtils.isEmpty(chatRoomId)) {
            // The login check runs after the argument check, so a null context or an empty id
            // returns silently without the toast.
            if (!UserInfoManger.getInstance().isLoggedIn()) {
                ToastUtils.show((CharSequence) "请先登录");
                return;
            }
            Intent intent = new Intent(context, ChatRoomActivity.class);
            intent.putExtra("chat_room_id", chatRoomId);
            intent.putExtra("shareContent", shareContentId);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }

    @Override
    public void initIM(Application application, String openAppId) {
        IMAppinit imAppinit = new IMAppinit();
        imAppinit.init(application);
    }

    @Override
    public void loginIM(String accountId, String accountToken) {
        ChatIMManager.loginIM(accountId, accountToken);
    }

    @Override
    public void loginIMWithSession(String accountId, String accountToken) {
        // Makes the same call as loginIM; the session variant has no separate path here.
        ChatIMManager.loginIM(accountId, accountToken);
    }
}
