/*
 * Chat room screen that logs into an IM room, shows its name, member count, a member strip and a
 * message list, and sends text and shared content. initData calls startLogin, and on success the
 * presenter loads group info and members and adds a message listener. Results come back through
 * setGroupName, setMemberCount, showMembers and appendMessages, and sends end in
 * addPendingMessages or showSendError. A new intent for another room resets the screen and logs in
 * again. finish and onDestroy both run releaseChat.
 */
package com.evmeto.tribe.chatroom.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalroro.tribe.alert.CommonAlertDialog;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.mvp.MvpActivity;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.tribe.chatroom.R;
import com.evmeto.tribe.chatroom.bean.ChatCustomContentWrapper;
import com.evmeto.tribe.chatroom.bean.ChatMemberBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgBaseBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgNoticeBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;
import com.evmeto.tribe.chatroom.manager.InputMgr;
import com.evmeto.tribe.chatroom.manager.LoginLogic;
import com.evmeto.tribe.chatroom.share.manager.ShareContentManager;
import com.evmeto.tribe.chatroom.view.adapter.MemberAdapter;
import com.evmeto.tribe.chatroom.view.adapter.MsgAdapter;
import com.evmeto.tribe.chatroom.view.adapter.decoration.MemberItemDecoration;
import com.evmeto.tribe.chatroom.view.adapter.decoration.MsgItemDecoration;
import com.evmeto.tribe.chatroom.view.mvp.ChatRoomPresenter;
import com.evmeto.tribe.chatroom.view.mvp.IChatRoomContract;
import com.dranorex.im.modules.message.MessageInfo;
import com.dranorex.im.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室
 */
public class ChatRoomActivity extends MvpActivity
        implements View.OnClickListener,
        IChatRoomContract.IView,
        LoginLogic.ILoginLogic {
    private final static String TAG = ChatRoomActivity.class.getSimpleName();

    private View exitButton;
    private TextView titleText;
    private TextView memberCountText;
    private RecyclerView memberList;
    private RecyclerView messageList;
    private TextView sendButton;
    private TextView inputText;
    private TextView noLoginText;

    private MemberAdapter memberAdapter;
    private MsgAdapter messageAdapter;
    private LinearLayoutManager messageLayoutManager;
    private ViewGroup loginContainer;
    /**
     * Set in onStop and cleared in onStart, so the input manager's layout pass is re-run only on
     * return from a stopped state, not on the first start.
     */
    private boolean wasStopped = false;
    private String chatRoomId;
    private String chatRoomName;
    private InputMgr inputMgr;
    private LoginLogic loginLogic;
    private ShareContentManager shareManager;
    /**
     * JSON text of an item to share, taken from the intent; it is sent as a custom message after
     * login succeeds, or at once by onNewIntent when the room is unchanged.
     */
    private String shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在父类初始化前读取参数
        chatRoomId = getIntent().getStringExtra("chat_room_id");
        chatRoomName = getIntent().getStringExtra("chat_room_name");
        shareContent = getIntent().getStringExtra("shareContent");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_activity;
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void initView() {
        exitButton = this.findViewById(R.id.chat_room_exit);
        titleText = this.findViewById(R.id.chat_room_title);
        memberCountText = this.findViewById(R.id.chat_room_member_num_tv);
        sendButton = this.findViewById(R.id.chat_room_send);
        inputText = this.findViewById(R.id.chat_room_input_text);
        noLoginText = this.findViewById(R.id.chat_room_noLogin);
        loginContainer = this.findViewById(R.id.hasLoginSuccessContainer);
        memberList = this.findViewById(R.id.chat_room_member_rv);
        messageList = this.findViewById(R.id.chat_room_msg_rv);

        //设置用户数据的样式
        LinearLayoutManager memberLayoutManager = new LinearLayoutManager(this);
        memberLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        memberList.setLayoutManager(memberLayoutManager);
        memberAdapter = new MemberAdapter();
        memberList.setAdapter(memberAdapter);
        memberList.addItemDecoration(new MemberItemDecoration());

        //设置消息数据的样式
        messageLayoutManager = new LinearLayoutManager(this);
        messageLayoutManager.setOrientation(RecyclerView.VERTICAL);
        messageList.setLayoutManager(messageLayoutManager);
        messageAdapter = new MsgAdapter();
        messageAdapter.setChatItemListener(new MsgAdapter.ChatItemInterface() {
            @Override
            public void onShareClick(ChatMsgShareBean shareBean) {
                // A tapped share message is handed to shareManager, which was built on the root
                // view in initView below.
                shareManager.show(shareBean);
            }
        });
        messageList.setAdapter(messageAdapter);
        messageList.addItemDecoration(new MsgItemDecoration());

        //点击退出聊天室
        exitButton.setOnClickListener(this);
        //点击发送消息
        sendButton.setOnClickListener(this);
        //输入框布局
        inputMgr = new InputMgr(inputText, sendButton);
        // The input manager is attached to the root view; the onStart re-layout and the detach in
        // releaseChat act on that attachment.
        inputMgr.attachTo(findViewById(R.id.chatRoom_rootView));
        //点击弹出输入框
        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMgr.showInput();
            }
        });
        noLoginText.setText(Html.fromHtml(getString(R.string.chat_room_no_login)));
        noLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The login screen is looked up by class name at run time; if it is missing,
                    // the ClassNotFoundException is printed and nothing opens.
                    ChatRoomActivity.this.startActivity(new Intent(ChatRoomActivity.this.getContext(), Class.forName("com.dranorex.module.home.activity.RnLoginActivity")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        shareManager = new ShareContentManager(findViewById(R.id.chatRoom_rootView));
        // Registered as a lifecycle observer so it follows this activity's lifecycle; it is also
        // released in onRestart and hidden in resetChat.
        getLifecycle().addObserver(shareManager);
    }

    @Override
    protected void initEvents() {

    }

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initData() {
        startLogin();
    }

    /**
     * Runs from initData and again from onNewIntent for a different room. A new LoginLogic is
     * created each time for the current chatRoomId, and its result arrives in onLoginSuccess or
     * onLoginError.
     */
    private void startLogin() {
        ((IChatRoomContract.IPresenter) getPresenter()).attachView(this);
        //去登录IM
        loginLogic = new LoginLogic(this);
        loginLogic.login(chatRoomId);
    }

    @Override
    public void onLoginSuccess(String roomId, String imId, boolean limit) {
        // The room id from the login result replaces the one from the intent, so later sends,
        // unread clearing and the notice key all use it.
        chatRoomId = roomId;
        //缓存自己信息
        ((IChatRoomContract.IPresenter) getPresenter()).cacheSelfInfo(imId);
        //获取数据的相关信息
        ((IChatRoomContract.IPresenter) getPresenter()).loadGroupInfo(roomId);
        ((IChatRoomContract.IPresenter) getPresenter()).loadGroupMembers(roomId);
        ((IChatRoomContract.IPresenter) getPresenter()).addMsgListener(roomId);
        // When limit is true, the input area container is hidden and the tappable no-login text is
        // shown; when false, the reverse.
        if (limit) {
            loginContainer.setVisibility(View.GONE);
            noLoginText.setVisibility(View.VISIBLE);
        } else {
            loginContainer.setVisibility(View.VISIBLE);
            noLoginText.setVisibility(View.GONE);
        }
        // The notice goes into the list after the presenter requests are issued, and the share
        // message is sent last, only if shareContent is non-empty.
        shownNotice();
        sendShareContent(shareContent);
    }

    @Override
    public void onLoginError(int errCode, String errMsg) {
        showOpenFailure(errMsg);
    }

    private void showOpenFailure(final String msg) {
        // The dialog appears 500 ms later and cannot be dismissed by back or an outside touch, so
        // its confirm button, which finishes the activity, is the only way out. An exception from
        // show() is printed, not thrown.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonAlertDialog dialog = new CommonAlertDialog(ChatRoomActivity.this);
                dialog.setTitle("打开聊天室失败");
                dialog.setContent((CharSequence) msg);
                dialog.setPositiveText("我知道了");
                dialog.setEventCallBack(new CommonAlertDialog.EventCallBack() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        ChatRoomActivity.this.finish();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500L);
    }

    @NonNull
    public IChatRoomContract.IPresenter newPresenter() {
        return new ChatRoomPresenter();
    }

    @Override
    public void setMemberCount(int number) {
        showMemberCount(number);
    }

    @Override
    public void setGroupName(String name) {
        setTitle(name);
    }

    @Override
    public void showMembers(List<ChatMemberBean> list) {
        Log.d(TAG, "onMemberInfoSuccess");
        updateMembers(list);
    }

    @Override
    public void appendMessages(List<ChatMsgBaseBean> messages) {
        Log.d(TAG, "onMemberInfoSuccessed");
        updateMessages(messages);
    }

    @Override
    public void addPendingMessages(List<ChatMsgBaseBean> pendingMsgs) {
        // Lists the messages, then clears the input and re-enables the send button, ending the
        // disabled state that sendMessage set.
        updateMessages(pendingMsgs);
        clearInput();
        setSendButtonState(true);
    }

    @Override
    public void refreshMessages(List<ChatMsgBaseBean> messages) {

    }

    @Override
    public void showSendError(int errCode, String errMsg) {
        // On failure the typed text stays in the input and the send button is enabled again.
        ToastUtils.show("发送消息失败：" + errMsg);
        setSendButtonState(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_room_exit) {
            finish();
        } else if (id == R.id.chat_room_send) {
            sendMessage();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (wasStopped) {
            if (inputMgr != null) {
                inputMgr.onGlobalLayout();
            }
            wasStopped = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
    }

    private void updateMembers(List<ChatMemberBean> members) {
        // A null or empty list leaves the adapter's data as it is and only redraws it.
        if (members != null && members.size() > 0) {
            memberAdapter.setMembers(members);
        } else {
            memberAdapter.notifyDataSetChanged();
        }
    }

    private void updateMessages(List<ChatMsgBaseBean> messages) {
        boolean needScrollBottom = false;
        // The list auto-scrolls only if the last item was visible before the add. With 10 items
        // and item 9 visible, new items scroll into view; with item 5 last visible, the list stays
        // put. On an empty list findLastVisibleItemPosition returns -1, which equals 0 - 1, so the
        // first messages also scroll.
        if (messageLayoutManager.findLastVisibleItemPosition() == messageAdapter.getItemCount() - 1) {
            needScrollBottom = true;
        }
        if (messages != null && messages.size() > 0) {
            messageAdapter.addData(messages);
        } else {
            messageAdapter.notifyDataSetChanged();
        }
        if (needScrollBottom) {
            messageList.scrollToPosition(messageAdapter.getItemCount() > 0 ? messageAdapter.getItemCount() - 1 : 0);
        }
    }

    private void sendMessage() {
        // Empty input shows a tip instead of sending. The button is disabled before the presenter
        // call and re-enabled by addPendingMessages or showSendError. A null room name falls back
        // to "TribeChatRoom".
        if (inputText != null && inputText.getText() != null && !TextUtils.isEmpty(inputText.getText().toString())) {
            MessageInfo messageInfo = MessageInfoUtil.buildTextMessage(inputText.getText().toString());
            setSendButtonState(false);
            ((IChatRoomContract.IPresenter) getPresenter())
                    .sendMessage(chatRoomId, chatRoomName == null ? "TribeChatRoom" : chatRoomName, messageInfo);
        } else {
            ToastUtils.showResId(R.string.chat_room_send_tip1);
        }
    }

    private void sendShareContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            ChatCustomContentWrapper contentWrapper = new ChatCustomContentWrapper();
            contentWrapper.code = "1000";
            contentWrapper.kind = "share";
            // The shared JSON is parsed into ChatMsgShareBean and serialized again inside a
            // wrapper with code "1000" and kind "share", so the custom message carries the bean's
            // serialized form.
            contentWrapper.info = JSON.parseObject(content, ChatMsgShareBean.class);
            MessageInfo messageInfo = MessageInfoUtil.buildCustomMessage(JSON.toJSONString(contentWrapper));
            ((IChatRoomContract.IPresenter) getPresenter())
                    .sendMessage(chatRoomId, chatRoomName == null ? "TribeChatRoom" : chatRoomName, messageInfo);
        }
    }

    private void setSendButtonState(boolean sending) {
        // true shows the send label and enables the button; false shows the sending label and
        // disables it, so the same text cannot be sent again while a send is in flight.
        if (sending) {
            sendButton.setText(getText(R.string.chat_room_send));
            sendButton.setEnabled(true);
        } else {
            sendButton.setText(getText(R.string.chat_room_sending));
            sendButton.setEnabled(false);
        }
    }

    private void showMemberCount(int number) {
        memberCountText.setText(String.valueOf(number));
    }

    private void setTitle(String title) {
        titleText.setText(title);
    }

    private void clearInput() {
        inputText.setText("");
    }

    @Override
    public void finish() {
        // releaseChat also runs from onDestroy, so it is reached more than once when the activity
        // finishes.
        releaseChat();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        releaseChat();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each restart releases the share manager's content.
        if (shareManager != null) {
            shareManager.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // TextUtils.equals treats two nulls as equal. For the same room, only the new share
        // content is sent, with no new login. For another room, resetChat runs first so it clears
        // the unread count and the listener for the old id; then the new extras are read and login
        // starts again.
        if (TextUtils.equals(intent.getStringExtra("chat_room_id"), chatRoomId)) {
            shareContent = intent.getStringExtra("shareContent");
            sendShareContent(shareContent);
        } else {
            resetChat();
            chatRoomId = intent.getStringExtra("chat_room_id");
            chatRoomName = intent.getStringExtra("chat_room_name");
            shareContent = intent.getStringExtra("shareContent");
            //自动登录聊天室
            startLogin();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void releaseChat() {
        ((IChatRoomContract.IPresenter) getPresenter()).clearUnreadCount(chatRoomId);
        ((IChatRoomContract.IPresenter) getPresenter()).removeMsgListener();
        if (loginLogic != null) {
            loginLogic.logout();
        }
        if (inputMgr != null) {
            inputMgr.detachLayoutListener();
        }
    }

    /**
     * Builds a type 1 notice from the room's saved notice, stored under "ChatRoomNotice" plus the
     * room id, or the default notice string when none is saved. It is added through updateMessages
     * so it gets the same scroll handling as other messages.
     */
    private void shownNotice() {
        List<ChatMsgBaseBean> messages = new ArrayList<>();
        String notice = DYKV.getDefault().getString("ChatRoomNotice" + chatRoomId, getString(R.string.chat_room_default_notice));
        ChatMsgNoticeBean noticeBean = new ChatMsgNoticeBean();
        noticeBean.type = 1;
        noticeBean.msg = notice;
        messages.add(noticeBean);
        updateMessages(messages);
    }


    /**
     * Clears everything tied to the current room before chatRoomId changes; the member count shows
     * "0" until the new room's count arrives.
     */
    private void resetChat() {
        messageAdapter.clear();
        memberAdapter.clear();
        shareManager.hide();
        memberCountText.setText("0");
        ((IChatRoomContract.IPresenter) getPresenter()).clearUnreadCount(chatRoomId);
        ((IChatRoomContract.IPresenter) getPresenter()).removeMsgListener();
    }

}
