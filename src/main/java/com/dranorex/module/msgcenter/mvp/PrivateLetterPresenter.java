package com.dranorex.module.msgcenter.mvp;

import com.dranorex.im.IMKit;
import com.dranorex.im.base.IMEventListener;
import com.dranorex.im.modules.chat.base.ChatInfo;
import com.dranorex.im.modules.chat.base.ChatProvider;
import com.dranorex.im.modules.message.MessageInfo;
import com.dranorex.im.modules.message.MessageInfoUtil;
import com.dranorex.module.msgcenter.api.MessageCenterApi;
import com.dranorex.module.msgcenter.bean.FollowResponse;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.mvp.MvpRxPresenter;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Private chat over the IM kit: the conversation's history page by page, new messages from the
 * peer as they arrive, sending, recall and delete; the follow state from the message center API.
 */
public class PrivateLetterPresenter extends MvpRxPresenter<IPrivateLetterContract.IView>
        implements IPrivateLetterContract.IPresenter {

    /** Messages per history page. */
    static final int PAGE_COUNT = 20;

    private TIMConversation conversation;
    private final ChatProvider provider = new ChatProvider();
    private boolean loading;

    private final IMEventListener newMessages = new IMEventListener() {
        @Override
        public void onNewMessages(List<TIMMessage> msgs) {
            for (TIMMessage msg : msgs) {
                if (conversation != null && conversation.getPeer().equals(msg.getConversation().getPeer())
                        && conversation.getType() == msg.getConversation().getType()
                        && !provider.contains(msg.getMsgId())) {
                    MessageInfo info = MessageInfoUtil.TIMMessage2MessageInfo(msg);
                    if (info != null) {
                        provider.addBack(info);
                    }
                }
            }
        }
    };

    @Override
    public void checkFollowStatus(String uid) {
        addSubscription(ServiceGenerator.createHostService(MessageCenterApi.class)
                .getFollowStatus(uid)
                .subscribe(new APISubscriber<FollowResponse>() {
                    @Override
                    public void onNext(FollowResponse response) {
                        if (isViewAttached()) {
                            getView().showFollowState(response != null && response.isFollowed);
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Throwable t) {
                        // The follow button stays hidden.
                    }
                }));
    }

    @Override
    public void initChat(ChatInfo chatInfo) {
        conversation = TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getId());
        IMKit.addIMEventListener(newMessages);
        if (isViewAttached()) {
            getView().showChat(provider);
        }
    }

    @Override
    public void loadMessages(MessageInfo lastMessage) {
        if (conversation == null || loading) {
            return;
        }
        loading = true;
        conversation.getMessage(PAGE_COUNT, lastMessage == null ? null : lastMessage.getTIMMessage(),
                new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        loading = false;
                        ToastUtils.show((CharSequence) ("消息加载失败 " + desc));
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> timMessages) {
                        loading = false;
                        // The page comes newest first; the list holds oldest first.
                        List<MessageInfo> older = new ArrayList<>();
                        for (TIMMessage msg : timMessages) {
                            MessageInfo info = MessageInfoUtil.TIMMessage2MessageInfo(msg);
                            if (info != null && !provider.contains(info.getId())) {
                                older.add(0, info);
                            }
                        }
                        provider.addFront(older);
                    }
                });
    }

    @Override
    public void sendMessage(final MessageInfo message, boolean retry) {
        if (conversation == null || message == null) {
            return;
        }
        if (retry) {
            provider.remove(message);
        }
        message.setStatus(MessageInfo.MSG_STATUS_SENDING);
        provider.addBack(message);
        conversation.sendMessage(message.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                message.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                provider.update(message);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                message.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                provider.update(message);
            }
        });
    }

    @Override
    public void recallMessage(final MessageInfo message, final boolean isRecallMsg) {
        if (conversation == null) {
            return;
        }
        conversation.revokeMessage(message.getTIMMessage(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ToastUtils.show((CharSequence) ("撤回失败 " + desc));
            }

            @Override
            public void onSuccess() {
                if (isRecallMsg) {
                    message.setStatus(MessageInfo.MSG_STATUS_REVOKE);
                    provider.update(message);
                } else {
                    provider.remove(message);
                }
            }
        });
    }

    @Override
    public void insertMessage(int position, MessageInfo message) {
        provider.insert(position, message);
    }

    @Override
    public void deleteMessage(MessageInfo message) {
        message.getTIMMessage().remove();
        provider.remove(message);
    }

    @Override
    public void detachView(boolean retainInstance) {
        IMKit.removeIMEventListener(newMessages);
        super.detachView(retainInstance);
    }
}
