package com.dranorex.module.msgcenter.mvp;

import com.dranorex.im.modules.chat.base.ChatInfo;
import com.dranorex.im.modules.chat.interfaces.IChatProvider;
import com.dranorex.im.modules.message.MessageInfo;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.base.mvp.MvpView;

/**
 * Private chat with one user.
 */
public interface IPrivateLetterContract {

    interface IView extends MvpView {

        /** true when the peer is already followed. */
        void showFollowState(boolean f);

        void refreshUi();

        /** The chat's message list, which changes as messages load, arrive and change. */
        void showChat(IChatProvider chat);
    }

    interface IPresenter extends MvpPresenter<IView> {

        void checkFollowStatus(String uid);

        void initChat(ChatInfo chatInfo);

        /** Loads the page of messages before lastMessage, or the newest page when it is null. */
        void loadMessages(MessageInfo lastMessage);

        /** Sends a new message, or again one whose sending failed (retry). */
        void sendMessage(MessageInfo message, boolean retry);

        /** Takes back a message sent by the user; a recall notice stays in its place when isRecallMsg. */
        void recallMessage(MessageInfo message, boolean isRecallMsg);

        /** Puts a message into the list at position without sending it. */
        void insertMessage(int position, MessageInfo message);

        /** Deletes a message from the user's history. */
        void deleteMessage(MessageInfo message);
    }
}
