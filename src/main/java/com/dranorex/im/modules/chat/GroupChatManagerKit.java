/*
 * Single shared sender for the chat currently open, which setCurrentChatInfo sets. sendMessage
 * looks up the SDK conversation from the current chat's type and id and marks the message as
 * sending. On the SDK's answer it marks the message sent or failed before passing the result on,
 * so a list showing the MessageInfo can redraw its status. clearUnreadCount works on a group
 * conversation named by id, whatever the current chat is.
 */
package com.dranorex.im.modules.chat;

import com.dranorex.im.base.IMKitCallBack;
import com.dranorex.im.modules.chat.base.ChatInfo;
import com.dranorex.im.modules.message.MessageInfo;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

/**
 * Sends into the current group chat over the IM SDK and keeps the message's status in step.
 */
public class GroupChatManagerKit {

    private static final GroupChatManagerKit instance = new GroupChatManagerKit();

    /**
     * Null until a chat is set; sending without one fails at once.
     */
    private ChatInfo currentChatInfo;

    public static GroupChatManagerKit getInstance() {
        return instance;
    }

    public void setCurrentChatInfo(ChatInfo chatInfo) {
        currentChatInfo = chatInfo;
    }

    /**
     * Sends the message to the current chat; retry resends a message that failed before.
     */
    public void sendMessage(final MessageInfo message, boolean retry, final IMKitCallBack callBack) {
        if (currentChatInfo == null) {
            // Reported with code -1, leaving the message's status unchanged.
            callBack.onError("sendMessage", -1, "no current chat");
            return;
        }
        // Set before the SDK call, so a message that failed before goes back to sending.
        message.setStatus(MessageInfo.MSG_STATUS_SENDING);
        TIMConversation conversation = TIMManager.getInstance().getConversation(currentChatInfo.getType(), currentChatInfo.getId());
        conversation.sendMessage(message.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                // The status is set before the callback, so the caller sees the final state when
                // notified.
                message.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                callBack.onError("sendMessage", code, desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                message.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                // The callback receives the MessageInfo, not the SDK's TIMMessage.
                callBack.onSuccess(message);
            }
        });
    }

    /** Marks the group's messages read. */
    public void clearUnreadCount(String groupId, final IMKitCallBack callBack) {
        // Always the group conversation for groupId, independent of currentChatInfo.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId).setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError("clearUnreadCount", code, desc);
            }

            @Override
            public void onSuccess() {
                callBack.onSuccess(null);
            }
        });
    }
}
