/*
 * Static helpers over the IM kit and the group manager for logging in, joining a group and
 * building chat and group info objects. loginIM logs in through IMKit and calls joinDefaultGroup
 * only on success; joinDefaultGroup asks to join the fixed GROUP_ID through applyJoinGroup2. A
 * failure at either step is only logged. The two create methods return new objects that target
 * GROUP_ID with the group conversation type, while buildGroupInfo takes all three values from the
 * caller. No state is kept beyond the two constants.
 */
package com.evmeto.tribe.chatroom.manager;

import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.dranorex.im.IMKit;
import com.dranorex.im.base.IMKitCallBack;
import com.dranorex.im.modules.chat.base.ChatInfo;
import com.dranorex.im.modules.group.info.GroupInfo;

/**
 * <p>IM SDK的一些底层方法，这里放置与业务无关的方法比如 登录<p>
 */
public class ChatIMManager {

    /**
     * Log tag shared by every log call in this class.
     */
    public static final String TAG = ChatIMManager.class.getSimpleName();
    public static final String GROUP_ID = "1002001";

    /**
     * 登录IM，成功后加入默认群组
     *
     * @param chatId  room id
     * @param userSig user access info
     */
    public static void loginIM(String chatId, String userSig) {
        IMKit.login(chatId, userSig, new IMKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.e(TAG, "login onSuccess");
                // The join is chained here so it runs only after login succeeds; a login error
                // ends the flow with a log line.
                joinDefaultGroup();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(TAG, "login onError with module : " + module + " | errCode : " + errCode + " | errMsg : " + errMsg);
            }
        });
    }

    public static void joinDefaultGroup() {
        applyJoinGroup2(GROUP_ID, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "applyJoinGroup onError : " + desc);
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "applyJoinGroup onSuccess : ");
            }
        });
    }


    /**
     * 申请加入群
     */
    public static void applyJoinGroup2(String chatId, TIMCallBack callBack) {
        Log.e(TAG, "applyJoinGroup");
        // The request message is "join " followed by the id, for example "join 1002001".
        // LoginLogic also calls this method with its own room id and callback.
        TIMGroupManager.getInstance().applyJoinGroup(chatId, "join " + chatId, callBack);
    }

    public static ChatInfo createChatRoomInfo() {
        ChatInfo chatInfo = new ChatInfo();
        // The id is fixed, so every call returns info for the same group.
        chatInfo.setId(GROUP_ID);
        chatInfo.setType(TIMConversationType.Group);
        chatInfo.setChatName("Tribe ChatRoom");
        return chatInfo;
    }

    public static GroupInfo createDefaultGroupInfo() {
        GroupInfo chatInfo = new GroupInfo();
        chatInfo.setId(GROUP_ID);
        chatInfo.setType(TIMConversationType.Group);
        chatInfo.setChatName("Tribe GroupName");
        return chatInfo;
    }

    /**
     * 根据groupId，groupName，typeGroup构建groupInfo对象
     */
    public static GroupInfo buildGroupInfo(String groupId, String groupName, TIMConversationType typeGroup) {
        GroupInfo chatInfo = new GroupInfo();
        chatInfo.setId(groupId);
        chatInfo.setType(typeGroup);
        chatInfo.setChatName(groupName);
        return chatInfo;
    }


}
