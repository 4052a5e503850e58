/*
 * Runs the private chat screen inside ChatActivity as the view side of an MVP pair with
 * PrivateLetterPresenter. onCreateView reads the ChatInfo from the arguments and wires the message
 * list, input bar, title and follow label; initData then has the presenter check follow state,
 * initialize the chat, send any preset messages and load history. User actions such as send,
 * retry, recall, insert, delete and load more are forwarded to the presenter, which reaches back
 * through showChat, refreshUi and showFollowState. The follow label is also updated by the follow
 * button and by a FollowManager listener that is added in setListeners and removed in onDestroy.
 */
package com.dranorex.module.msgcenter.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.mvp.MvpFragment;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.tribe.chatroom.bean.ChatCustomContentWrapper;
import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;
import com.evmeto.tribe.module.setting.R;
import com.tencent.imsdk.TIMTextElem;
import com.dranorex.api.group.IModuleGroup;
import com.dranorex.api.group.manager.FollowManager;
import com.dranorex.im.modules.chat.base.ChatInfo;
import com.dranorex.im.modules.chat.interfaces.IChatProvider;
import com.dranorex.im.modules.message.MessageInfo;
import com.dranorex.im.modules.message.MessageInfoUtil;
import com.dranorex.module.msgcenter.adapter.MessageListAdapter;
import com.dranorex.module.msgcenter.chat.layout.input.InputLayout;
import com.dranorex.module.msgcenter.chat.layout.message.MessageLayout;
import com.dranorex.module.msgcenter.chat.layout.message.custom.CustomMessageDraw;
import com.dranorex.module.msgcenter.mvp.IPrivateLetterContract;
import com.dranorex.module.msgcenter.mvp.PrivateLetterPresenter;

/**
 * Plays three roles: the presenter's view, click handler for the back icon and follow label, and
 * FollowManager follow-state listener.
 */
public class ChatFragment extends MvpFragment implements IPrivateLetterContract.IView,
        View.OnClickListener, FollowManager.IFollowListener {

    private View rootView;
    private TextView titleView;
    private TextView followStatusView;
    private InputLayout inputLayout;
    private MessageLayout messageLayout;
    private MessageListAdapter messageAdapter;

    /**
     * Set once in onCreateView; refreshUi, checkFollowState, onClick and onFollowState all
     * dereference it without a null check.
     */
    private ChatInfo chatInfo;

    @Override
    public MvpPresenter createMvpPresenter() {
        // Delegates to createPresenter, so each call builds a new PrivateLetterPresenter.
        return createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The arguments are ChatActivity's whole extras bundle, so the same key works here.
        chatInfo = (ChatInfo) getArguments().getSerializable(ChatActivity.EXTRA_CHAT_INFO);
        if (chatInfo == null) {
            // No view is inflated and initView does not run, so every view field stays null.
            return null;
        }
        rootView = inflater.inflate(R.layout.chat_fragment, container, false);
        // initView looks views up in rootView, so it must run after inflation.
        initView();
        return rootView;
    }

    @Override
    protected void initView() {
        messageLayout = (MessageLayout) rootView.findViewById(R.id.msg_content);
        titleView = (TextView) rootView.findViewById(R.id.title);
        followStatusView = (TextView) rootView.findViewById(R.id.follow_status);
        inputLayout = (InputLayout) rootView.findViewById(R.id.chat_room_input);
        // The adapter starts with no data; showChat later gives it the chat provider as its data
        // source.
        messageAdapter = new MessageListAdapter();
        messageLayout.setAdapter(messageAdapter);

        followStatusView.setOnClickListener(this);
        rootView.findViewById(R.id.back_icon).setOnClickListener(this);

        initMessageLayout();
    }


    /**
     * 初始化后检查用户的关注状态
     */
    private void checkFollowState() {
        followStatusView.setVisibility(View.GONE);
        // Friends never see the follow label; for anyone else it stays hidden until
        // showFollowState or onFollowState makes it visible.
        if (chatInfo.isFriend()) {
            followStatusView.setVisibility(View.GONE);
        } else {
            ((IPrivateLetterContract.IPresenter) getPresenter()).checkFollowStatus(chatInfo.getId());
        }
    }

    @Override
    public void showFollowState(boolean f) {
        // true hides the follow label and false shows it; for example showFollowState(false) makes
        // the label visible.
        followStatusView.setVisibility(f ? View.GONE : View.VISIBLE);
    }

    public IPrivateLetterContract.IPresenter createPresenter() {
        return new PrivateLetterPresenter();
    }

    @Override
    protected void initData() {
        // Order matters: the title is set first, then the follow check runs, then initChat, then
        // preset messages, then the first page of history.
        refreshUi();
        checkFollowState();
        ((IPrivateLetterContract.IPresenter) getPresenter()).initChat(chatInfo);
        handleIntentMessages();
        ((IPrivateLetterContract.IPresenter) getPresenter()).loadMessages(null);
    }

    /**
     * 处理进入私信前的数据
     */
    private void handleIntentMessages() {
        // The activity intent holds the same extras as the fragment arguments, because
        // ChatActivity passes its extras bundle along.
        Intent intent = getActivity().getIntent();
        String customMessage = intent.getStringExtra(ChatActivity.EXTRA_CUSTOM_MESSAGE);
        String shareContent = intent.getStringExtra(ChatActivity.EXTRA_SHARE_CONTENT);

        // Share content is sent before the text message when both are present. The JSON string is
        // parsed into ChatMsgShareBean, wrapped with code 1000 and kind share, serialized again
        // and sent as a custom message; fastjson throws on malformed JSON.
        if (!TextUtils.isEmpty(shareContent)) {
            ChatCustomContentWrapper wrapper = new ChatCustomContentWrapper();
            wrapper.code = "1000";
            wrapper.kind = "share";
            wrapper.info = JSON.parseObject(shareContent, ChatMsgShareBean.class);
            MessageInfo messageInfo = MessageInfoUtil.buildCustomMessage(JSON.toJSONString(wrapper));
            ((IPrivateLetterContract.IPresenter) getPresenter()).sendMessage(messageInfo, false);
        }
        // A non-empty custom message goes out as a plain text message.
        if (!TextUtils.isEmpty(customMessage)) {
            MessageInfo messageInfo = MessageInfoUtil.buildTextMessage(customMessage);
            ((IPrivateLetterContract.IPresenter) getPresenter()).sendMessage(messageInfo, false);
        }
    }

    private void initMessageLayout() {
        // Right-side message text is white and left-side text 0xff333333; avatars use size 36 by
        // 36 with radius 18.
        messageLayout.setRightChatContentFontColor(Color.WHITE);
        messageLayout.setLeftChatContentFontColor(0xff333333);
        messageLayout.setAvatarRadius(18);
        messageLayout.setAvatarSize(new int[]{36, 36});
        setListeners();
    }

    private void setListeners() {
        messageLayout.setOnCustomMessageDrawListener(new CustomMessageDraw());
        messageLayout.setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageClick(View view, int position, MessageInfo messageInfo) {
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // The group module is looked up through DYRouter; when it is not available the
                // avatar tap does nothing, otherwise the message's sender is passed to
                // openGroupDetail.
                IModuleGroup moduleGroup = DYRouter.getInstance().navigation(IModuleGroup.class);
                if (moduleGroup != null) {
                    moduleGroup.openGroupDetail(getActivity(), messageInfo.getFromUser());
                }
            }

            // Retry sends the same MessageInfo again through sendMessage.
            @Override
            public void onMessageRetryClick(View view, int position, MessageInfo messageInfo) {
                ((IPrivateLetterContract.IPresenter) getPresenter()).sendMessage(messageInfo, true);
            }
        });

        // Pages backward from an item already in the adapter; with an empty adapter it passes
        // null, the same argument initData uses for the first page.
        messageLayout.setLoadMoreMessageHandler(new MessageLayout.OnLoadMoreHandler() {
            @Override
            public void loadMore() {
                ((IPrivateLetterContract.IPresenter) getPresenter())
                        .loadMessages(messageAdapter.getItemCount() > 0 ? messageAdapter.getItem(1) : null);
            }
        });

        messageLayout.setPopActionClickListener(new MessageLayout.OnPopActionClickListener() {
            @Override
            public void onCopyClick(int position, MessageInfo messageInfo) {
                // Only text elements are copied; any other element type, a missing clipboard
                // service or a null message leaves the clipboard unchanged and shows no toast.
                ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null && messageInfo != null) {
                    if (messageInfo.getElement() instanceof TIMTextElem) {
                        ClipData clipData = ClipData.newPlainText("message", ((TIMTextElem) messageInfo.getElement()).getText());
                        clipboardManager.setPrimaryClip(clipData);
                        ToastUtils.show((CharSequence) "已复制");
                    }
                }
            }

            // Recall, insert and delete go straight to the presenter; delete drops the position
            // and passes only the message.
            @Override
            public void onRecallMessageClick(MessageInfo messageInfo, boolean isRecallMsg) {
                ((IPrivateLetterContract.IPresenter) getPresenter()).recallMessage(messageInfo, isRecallMsg);
            }

            @Override
            public void onInsertMessageClick(int position, MessageInfo messageInfo) {
                ((IPrivateLetterContract.IPresenter) getPresenter()).insertMessage(position, messageInfo);
            }

            @Override
            public void onDeleteMessageClick(int position, MessageInfo messageInfo) {
                ((IPrivateLetterContract.IPresenter) getPresenter()).deleteMessage(messageInfo);
            }
        });

        // Tapping empty space in the list hides the soft keyboard.
        messageLayout.setEmptySpaceClickListener(() -> inputLayout.hideSoftInput());

        messageLayout.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A tap that hits no item or no child view of an item hides the input
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    View v = rv.findChildViewUnder(e.getX(), e.getY());
                    if (v == null) {
                        inputLayout.hideSoftInput();
                    } else {
                        // An item view that is not a ViewGroup never hides the input on tap.
                        if (v instanceof ViewGroup) {
                            ViewGroup vp = (ViewGroup) v;
                            View view = null;
                            int size = vp.getChildCount();
                            float x = e.getRawX();
                            float y = e.getRawY();
                            // Children are checked from last to first, comparing raw screen
                            // coordinates with each child's on-screen box. Example: a tap at raw
                            // (120, 900) on a child at (100, 880) measuring 50 by 40 is inside,
                            // since 100 ≤ 120 ≤ 150 and 880 ≤ 900 ≤ 920, so the loop stops and the
                            // input stays open.
                            for (int i = size - 1; i >= 0; i--) {
                                view = vp.getChildAt(i);
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                if ((x >= location[0] && x <= location[0] + view.getMeasuredWidth()) && (y >= location[1] && y <= location[1] + view.getMeasuredHeight())) {
                                    break;
                                }
                                // Reset so view is null after the loop unless some child contained
                                // the point.
                                view = null;
                            }
                            if (view == null) {
                                inputLayout.hideSoftInput();
                            }
                        }
                    }
                }
                // Returning false never consumes the event, so the list and its items still
                // receive every touch.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        inputLayout.setChatInputHandler(new InputLayout.ChatInputHandler() {
            @Override
            public void onInputAreaClick() {
                // The scroll is posted to the view's message queue, so it runs after the click
                // handling returns rather than inside it.
                inputLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        messageLayout.scrollToEnd();
                    }
                });
            }

            @Override
            public void onInputStateChanged(int state) {

            }
        });

        // Typed messages are sent with false as the second argument, while the retry click passes
        // true.
        inputLayout.setMessageHandler(new InputLayout.MessageHandler() {
            @Override
            public void sendMessage(MessageInfo messageInfo) {
                ((IPrivateLetterContract.IPresenter) getPresenter()).sendMessage(messageInfo, false);
            }
        });

        // onFollowState is then called for follow changes on any uid and filters to this chat's
        // user; the listener is removed in onDestroy.
        FollowManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            // Back is delegated to the activity, so it behaves like the system back key.
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.follow_status) {
            // Tapping the label follows the chat partner; only success hides it, and a failure
            // leaves it visible with no message.
            FollowManager.getInstance().follow(chatInfo.getId(), true, new FollowManager.Callback() {
                @Override
                public void onSuccess(String uid) {
                    followStatusView.setVisibility(View.GONE);
                }

                @Override
                public void onFail(int code, String msg) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addListener in setListeners, so FollowManager keeps no reference to a
        // destroyed fragment.
        FollowManager.getInstance().removeListener(this);
    }

    @Override
    public void refreshUi() {
        // The title comes only from the ChatInfo chat name set by the ChatActivity start methods.
        titleView.setText(chatInfo.getChatName());
    }

    @Override
    public void showChat(IChatProvider chat) {
        // The adapter reads messages from this provider, and loadMore later reads items back from
        // the adapter.
        messageAdapter.setDataSource(chat);
    }

    @Override
    public void onFollowState(String uid, boolean follow, boolean suc) {
        // Only successful changes for this chat's user id count: following hides the label,
        // unfollowing shows it. Example: onFollowState(otherUid, true, true) is ignored when
        // otherUid differs from the chat id.
        if (suc && TextUtils.equals(chatInfo.getId(), uid)) {
            followStatusView.setVisibility(follow ? View.GONE : View.VISIBLE);
        }
    }
}
