/*
 * Defines the pairing between the chat room view and its presenter. The presenter loads group
 * data, listens for and sends messages, and pushes results into the view through the IView
 * methods. addMsgListener and removeMsgListener mark the period in which the view receives
 * messages.
 */
package com.evmeto.tribe.chatroom.view.mvp;

import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.base.mvp.MvpView;
import com.evmeto.tribe.chatroom.bean.ChatMemberBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgBaseBean;
import com.dranorex.im.modules.message.MessageInfo;

import java.util.List;

public interface IChatRoomContract {

    interface IView extends MvpView{

        /**
         * The presenter also calls this with null after patching icons into beans it passed
         * earlier.
         */
        void showMembers(List<ChatMemberBean> members);

        void setMemberCount(int count);

        void showSendError(int code, String msg);

        void setGroupName(String name);

        void appendMessages(List<ChatMsgBaseBean> messages);

        void addPendingMessages(List<ChatMsgBaseBean> messages);

        void refreshMessages(List<ChatMsgBaseBean> messages);
    }

    interface IPresenter extends MvpPresenter<IView>{

        void init();

        void cacheSelfInfo(String userId);

        void sendMessage(String groupId, String groupName, MessageInfo info);

        void removeMsgListener();

        void loadGroupInfo(String groupId);

        void loadGroupMembers(String groupId);

        void addMsgListener(String msgId);

        void clearUnreadCount(String groupId);
    }
}
