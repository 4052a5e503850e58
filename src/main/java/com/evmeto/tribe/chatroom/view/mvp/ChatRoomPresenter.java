/*
 * Runs a group chat room screen on top of the Tencent IM SDK. It loads group details and members,
 * turns incoming group messages and join tips into chat beans for the view, and shows outgoing
 * messages locally before sending them. Member nicknames and avatars are kept in memberCache,
 * keyed by user id. That cache is filled by cacheSelfInfo and by profile lookups, and it is read
 * when labelling messages. The lastMsgTime field is shared by the incoming, join and outgoing text
 * paths to decide where time labels go. addMsgListener must run before messages are delivered, and
 * removeMsgListener ends that period.
 */
package com.evmeto.tribe.chatroom.view.mvp;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.module.base.mvp.MvpRxPresenter;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.tribe.chatroom.bean.ChatCustomContentWrapper;
import com.evmeto.tribe.chatroom.bean.ChatMemberBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgBaseBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgJoinBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgTextBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgTimeBean;
import com.evmeto.tribe.chatroom.constant.ChatRoomConfig;
import com.evmeto.tribe.chatroom.manager.ChatIMManager;
import com.orhanobut.logger.MasterLog;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMGroupTipsType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.dranorex.im.IMKit;
import com.dranorex.im.base.IMEventListener;
import com.dranorex.im.base.IMKitCallBack;
import com.dranorex.im.modules.chat.GroupChatManagerKit;
import com.dranorex.im.modules.group.info.GroupInfo;
import com.dranorex.im.modules.message.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class ChatRoomPresenter extends MvpRxPresenter<IChatRoomContract.IView> implements IChatRoomContract.IPresenter {

    public final static String TAG = ChatRoomPresenter.class.getSimpleName();

    /**
     * Millisecond time of the last message recorded by appendTimeIfNeeded. The value -1 means none
     * yet, so the first recorded message never gets a time label.
     */
    private long lastMsgTime = -1;
    /**
     * Holds only the listener from the latest addMsgListener call, and this is the one that
     * removeMsgListener unregisters.
     */
    private IMEventListener imListener;
    /**
     * Beans taken from here are changed in place by the profile callbacks, so bean objects already
     * handed to the view pick up later icon or nickname changes.
     */
    private ConcurrentHashMap<String, ChatMemberBean> memberCache = new ConcurrentHashMap<>();

    @Override
    public void init() {

    }

    @Override
    public void cacheSelfInfo(String userId) {
        // Registers the logged-in user's nickname and avatar under the given id, so their own
        // sender id resolves from the cache; cacheMember ignores an empty id.
        cacheMember(userId, UserInfoManger.getInstance().getNickname(),
                UserInfoManger.getInstance().getAvatar());
    }


    /**
     * Requests details for this one group. On success, a non-empty notification is saved under
     * "ChatRoomNotice" plus the group id, the same key the system-message path writes. The group
     * name goes to the view whether or not a notice exists, and errors are only logged.
     */
    @Override
    public void loadGroupInfo(final String groupId) {
        List<String> ids = new ArrayList<>();
        ids.add(groupId);
        TIMGroupManager.getInstance().getGroupInfo(ids, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "getGroupInfo onError with code : " + i + " | msg : " + s);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> groupInfos) {
                Log.e(TAG, "getGroupInfo onSuccess");
                // An empty result list leaves both the stored notice and the view untouched.
                if (groupInfos.size() > 0) {
                    TIMGroupDetailInfoResult groupInfo = groupInfos.get(0);
                    String notice = groupInfo.getGroupNotification();
                    if (!TextUtils.isEmpty(notice)) {
                        // The GroupInfo built here is used only to log the member count.
                        GroupInfo info = new GroupInfo();
                        info.covertTIMGroupDetailInfo(groupInfo);
                        Log.e(TAG, "group member is : " + info.getMemberCount());
                        DYKV.getDefault().putStringAlt("ChatRoomNotice" + groupId, notice);
                    }
                    // The callback can arrive after the view has detached, hence the null check.
                    if (getView() != null) {
                        getView().setGroupName(groupInfo.getGroupName());
                    }
                }
            }
        });
    }

    /**
     * Works in two stages. It first shows members at once, using cached beans where they exist. It
     * then fetches profiles for ids that are missing from the cache or lack an icon, and patches
     * the icons into the beans already shown.
     */
    @Override
    public void loadGroupMembers(final String groupId) {
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "getGroupMembers onError with code : " + i + " | msg : " + s);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                Log.e(TAG, "getGroupMembers onSuccess");

                // A null list is only logged, and the view keeps whatever members it showed
                // before.
                if (timGroupMemberInfos != null) {
                    Log.e(TAG, "getGroupMembers is : " + timGroupMemberInfos.size());
                    List<String> loadProfileIds = new ArrayList<>();
                    final List<ChatMemberBean> finalMembers = new ArrayList<>(timGroupMemberInfos.size());
                    for (TIMGroupMemberInfo info : timGroupMemberInfos) {
                        String id = info.getUser();
                        // Members with an empty id are dropped from both the shown list and the
                        // profile request.
                        if (!TextUtils.isEmpty(id)) {
                            ChatMemberBean member = memberCache.get(id);
                            // Example: ids A (cached with an icon), B (cached without an icon) and
                            // C (not cached) give finalMembers [A, B, new C] and loadProfileIds
                            // [B, C].
                            if (member == null) {
                                loadProfileIds.add(id);
                                member = new ChatMemberBean(id);
                            } else if (TextUtils.isEmpty(member.icon)) {
                                loadProfileIds.add(id);
                            }
                            finalMembers.add(member);
                        }
                    }

                    if (getView() != null) {
                        // Only members whose id passes DYNumberUtils.isNumber are counted and
                        // shown, though the profile request below still includes the others.
                        List<ChatMemberBean> validMembers = filterValidMembers(finalMembers);
                        getView().setMemberCount(validMembers.size());
                        getView().showMembers(validMembers);
                    }

                    // No profile request is made when every member already has a cached bean with
                    // an icon.
                    if (loadProfileIds.size() > 0) {
                        TIMFriendshipManager.getInstance().getUsersProfile(loadProfileIds, false, new TIMValueCallBack<List<TIMUserProfile>>() {
                            @Override
                            public void onError(int i, String s) {
                                Log.e(TAG, "getUsersProfile error with code : " + i + " | msg : " + s);
                            }

                            @Override
                            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                                Log.e(TAG, "onSuccess" + timUserProfiles.size());
                                boolean shouldShowMember = false;
                                for (TIMUserProfile info : timUserProfiles) {
                                    Log.i(TAG, "getFaceUrl is : " + info.getFaceUrl());
                                    String id = info.getIdentifier();
                                    ChatMemberBean member = memberCache.get(id);
                                    // A profile whose id is not in the cache gets a fresh bean,
                                    // which is stored only if the profile also carries a nickname.
                                    if (member == null) {
                                        member = new ChatMemberBean(id);
                                    }
                                    boolean needUpdate = false;
                                    // An empty face URL leaves the existing icon unchanged and
                                    // does not trigger a redraw.
                                    if (!TextUtils.isEmpty(info.getFaceUrl())) {
                                        member.icon = info.getFaceUrl();
                                        // Copies the icon onto the finalMembers bean with the same
                                        // id; for a cached member, that bean is the same object as
                                        // member.
                                        for (ChatMemberBean exists : finalMembers) {
                                            if (exists.id.equals(id)) {
                                                exists.icon = member.icon;
                                                shouldShowMember = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (!TextUtils.isEmpty(info.getNickName())) {
                                        member.nickname = info.getNickName();
                                        needUpdate = true;
                                    }

                                    if (needUpdate) {
                                        // The cache is written only when a nickname arrived; an
                                        // icon-only update reaches the cache only through a bean
                                        // that was already stored there.
                                        memberCache.put(id, member);
                                    }
                                }

                                // Passes null rather than a new list, because the updated icons
                                // already sit in the bean objects handed over in the first stage.
                                if (shouldShowMember && getView() != null) {
                                    getView().showMembers(null);
                                }
                            }
                        });
                    }

                } else {
                    Log.e(TAG, "timGroupMemberInfos is null");
                }
            }
        });
    }

    /**
     * Returns a new list of the beans whose id DYNumberUtils.isNumber accepts, kept in input
     * order; a null input gives an empty list.
     */
    private List<ChatMemberBean> filterValidMembers(List<ChatMemberBean> members) {
        List<ChatMemberBean> validMembers = new ArrayList<>();

        if (members != null) {
            for (ChatMemberBean bean : members) {
                if (DYNumberUtils.isNumber(bean.id)) {
                    validMembers.add(bean);
                }
            }
        }
        return validMembers;
    }

    @Override
    public void addMsgListener(final String chatId) {
        MasterLog.g(TAG, "addMsgListener chatId = " + chatId);
        // Registers one listener with IMKit for the group chatId. Connection and account events
        // are only logged, while new messages and join tips become beans appended to the view.
        imListener = new IMEventListener() {
            @Override
            public void onForceOffline() {
                super.onForceOffline();
                Log.e(TAG, "onForceOffline");
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
                Log.e(TAG, "onUserSigExpired");
            }

            @Override
            public void onConnected() {
                super.onConnected();
                Log.e(TAG, "onConnected");
            }

            @Override
            public void onDisconnected(int code, String desc) {
                super.onDisconnected(code, desc);
                Log.e(TAG, "onDisconnected with code ： " + code + " | desc : " + desc);
            }

            @Override
            public void onWifiNeedAuth(String name) {
                super.onWifiNeedAuth(name);
                Log.e(TAG, "onWifiNeedAuth with name ： " + name);
            }

            @Override
            public void onNewMessages(List<TIMMessage> msgs) {
                super.onNewMessages(msgs);
                Log.e(TAG, "onNewMessages");
                List<ChatMsgBaseBean> result = new ArrayList<>();

                if (msgs != null && msgs.size() > 0) {
                    // The SDK timestamp is multiplied by 1000 to get milliseconds. Only the first
                    // message of the batch is checked, and this happens before filtering by group,
                    // so lastMsgTime moves even when the batch has no message for this chat.
                    appendTimeIfNeeded(msgs.get(0).timestamp() * 1000, result);
                }
                for (final TIMMessage msg : msgs) {

                    TIMConversationType type = msg.getConversation().getType();
                    if (TIMConversationType.Group.equals(type)) {
                        MasterLog.g(TAG, "TIMMessage getPeer = " + msg.getConversation().getPeer());
                        // Group messages for any other peer are skipped, and only the first
                        // element of each matching message is examined.
                        if (TextUtils.equals(msg.getConversation().getPeer(), chatId)) {
                            final TIMElem elem = msg.getElement(0);
                            // A text element with empty text matches neither branch and reaches
                            // the final log-only branch.
                            if (elem instanceof TIMTextElem && !TextUtils.isEmpty(((TIMTextElem) elem).getText())) {
                                TIMTextElem textElem = (TIMTextElem) elem;
                                final ChatMsgTextBean textBean = new ChatMsgTextBean();
                                textBean.type = 2;
                                textBean.self = false;

                                final String senderId = msg.getSender();
                                ChatMemberBean memberBean = memberCache.get(senderId);
                                // The nickname falls back to the sender id, and the icon stays
                                // unset when the cache has no value for it.
                                if (memberBean != null && !TextUtils.isEmpty(memberBean.nickname)) {
                                    Log.i(TAG, "有昵称缓存");
                                    textBean.nickname = memberBean.nickname;
                                } else {
                                    textBean.nickname = senderId;
                                }
                                textBean.userId = senderId;
                                if (memberBean != null && !TextUtils.isEmpty(memberBean.icon)) {
                                    Log.i(TAG, "有头像缓存");
                                    textBean.icon = memberBean.icon;
                                }
                                textBean.msg = textElem.getText();
                                result.add(textBean);
                                // Because the nickname falls back to the sender id, this fetch
                                // runs when there is no cached icon, or when the sender id itself
                                // is empty.
                                if (TextUtils.isEmpty(textBean.icon) || TextUtils.isEmpty(textBean.nickname)) {
                                    msg.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
                                        @Override
                                        public void onError(int i, String s) {
                                            Log.e(TAG, "getSenderProfile.getFaceUrl() error with code " + i + " | msg : " + s);
                                        }

                                        @Override
                                        public void onSuccess(TIMUserProfile timUserProfile) {
                                            Log.e(TAG, "getSenderProfile.getFaceUrl() : " + timUserProfile.getFaceUrl());
                                            ChatMemberBean bean = memberCache.get(timUserProfile.getIdentifier());
                                            if (bean == null) {
                                                bean = new ChatMemberBean(timUserProfile.getIdentifier());
                                            }
                                            int needUpdate = 0;
                                            if (!TextUtils.isEmpty(timUserProfile.getFaceUrl())) {
                                                textBean.icon = timUserProfile.getFaceUrl();
                                                bean.icon = timUserProfile.getFaceUrl();
                                                needUpdate++;
                                            }

                                            if (!TextUtils.isEmpty(timUserProfile.getNickName())) {
                                                textBean.nickname = timUserProfile.getNickName();
                                                bean.nickname = timUserProfile.getNickName();
                                                needUpdate++;
                                            }

                                            if (isViewAttached()) {
                                                getView().appendMessages(null);
                                            }

                                            if (needUpdate > 0) {
                                                // Stores the bean when either field arrived,
                                                // replacing any earlier entry for that id.
                                                memberCache.put(bean.id, bean);
                                            }
                                        }
                                    });
                                }
                            } else if (elem instanceof TIMCustomElem) {
                                TIMCustomElem customElem = (TIMCustomElem) elem;

                                // The custom payload is parsed with fastjson into the wrapper and
                                // then decoded; any decoded content other than a share bean is
                                // dropped.
                                ChatCustomContentWrapper wrapper = JSON.parseObject(customElem.getData(), ChatCustomContentWrapper.class);
                                Object content = ChatCustomContentWrapper.CustomContentDecodeUtil.parseContent(wrapper);
                                if (content instanceof ChatMsgShareBean) {

                                    // Share beans get the sender's name and avatar the same way
                                    // text beans do, but they never trigger a profile fetch.
                                    ChatMsgShareBean shareBean = (ChatMsgShareBean) content;
                                    final String senderId = msg.getSender();
                                    ChatMemberBean memberBean = memberCache.get(senderId);
                                    if (memberBean != null && !TextUtils.isEmpty(memberBean.nickname)) {
                                        Log.i(TAG, "有昵称缓存");
                                        shareBean.senderNickname = memberBean.nickname;
                                    } else {
                                        shareBean.senderNickname = senderId;
                                    }
                                    shareBean.senderId = senderId;
                                    if (memberBean != null && !TextUtils.isEmpty(memberBean.icon)) {
                                        Log.i(TAG, "有头像缓存");
                                        shareBean.senderAvatar = memberBean.icon;
                                    }
                                    result.add(shareBean);
                                }
                            } else {
                                Log.e(TAG, "elem is : " + elem);
                            }
                        } else {
                            // a message of another group is skipped
                            continue;
                        }
                    } else if (TIMConversationType.System.equals(type)) {
                        // A system message's custom string is stored as the notice under the same
                        // key that loadGroupInfo uses, without checking the peer, and nothing is
                        // appended to the view.
                        if (!TextUtils.isEmpty(msg.getCustomStr())) {
                            DYKV.getDefault().putStringAlt("ChatRoomNotice" + chatId, msg.getCustomStr());
                            Log.e(TAG, "notice msg :" + msg.getCustomStr());
                        }
                    }
                }

                // Makes one appendMessages call per batch, which can be an empty list when nothing
                // matched.
                if (getView() != null) {
                    getView().appendMessages(result);
                }
            }

            @Override
            public void onRefreshConversation(List<TIMConversation> conversations) {
                super.onRefreshConversation(conversations);
                Log.e(TAG, "onRefreshConversation" + conversations);
            }

            @Override
            public void onGroupTipsEvent(TIMGroupTipsElem elem) {
                super.onGroupTipsEvent(elem);
                Log.e(TAG, "onGroupTipsEvent");
                final List<ChatMsgBaseBean> result = new ArrayList<>();

                // Only join tips are handled; every other tip type produces nothing.
                if (TIMGroupTipsType.Join.equals(elem.getTipsType())) {

                    //new user
                    appendTimeIfNeeded(System.currentTimeMillis(), result);

                    // Join tips carry no message time here, so the current clock drives the time
                    // label, and the nickname falls back to the operator's user id.
                    final ChatMsgJoinBean joinBean = new ChatMsgJoinBean();
                    joinBean.type = 4;
                    if (elem.getOpUserInfo() != null && !TextUtils.isEmpty(elem.getOpUserInfo().getNickName())) {
                        joinBean.nickname = elem.getOpUserInfo().getNickName();
                    } else {
                        joinBean.nickname = elem.getOpUser();
                    }
                    result.add(joinBean);

                    // Members are reloaded only while a view is attached, so the count and list
                    // then include the new member.
                    if (getView() != null) {
                        getView().appendMessages(result);
                        loadGroupMembers(chatId);
                    }
                }
            }
        };
        IMKit.addIMEventListener(imListener);
    }

    @Override
    public void removeMsgListener() {
        // Clearing the field makes a second call do nothing.
        if (imListener != null) {
            IMKit.removeIMEventListener(imListener);
            imListener = null;
        }
    }

    @Override
    public void sendMessage(final String groupId, String groupName, final MessageInfo message) {

        Log.e(TAG, "sendMessage");
        GroupChatManagerKit manager = GroupChatManagerKit.getInstance();
        GroupInfo info = ChatIMManager.buildGroupInfo(groupId, groupName, TIMConversationType.Group);

        // The manager is pointed at this group first, because its sendMessage call below takes no
        // group id.
        manager.setCurrentChatInfo(info);
        Log.e(TAG, "begin sendMessage");
        List<ChatMsgBaseBean> result = new ArrayList<>();
        // Text messages use the logged-in user's profile and go through appendTimeIfNeeded with
        // the current clock. Share messages take the same profile fields but skip the time check,
        // so they get no label and do not move lastMsgTime. Other element types add nothing
        // locally but are still sent.
        if (message.getElement() instanceof TIMTextElem) {

            final ChatMsgTextBean textBean = new ChatMsgTextBean();
            textBean.icon = UserInfoManger.getInstance().getAvatar();
            textBean.self = true;
            textBean.type = 2;
            textBean.msg = ((TIMTextElem) message.getElement()).getText();
            textBean.nickname = UserInfoManger.getInstance().getNickname();
            textBean.userId = UserInfoManger.getInstance().getUid();
            appendTimeIfNeeded(System.currentTimeMillis(), result);
            result.add(textBean);
        } else if (message.getElement() instanceof TIMCustomElem) {
            TIMCustomElem customElem = (TIMCustomElem) message.getElement();

            ChatCustomContentWrapper wrapper = JSON.parseObject(customElem.getData(), ChatCustomContentWrapper.class);
            Object content = ChatCustomContentWrapper.CustomContentDecodeUtil.parseContent(wrapper);
            if (content instanceof ChatMsgShareBean) {
                ChatMsgShareBean shareBean = (ChatMsgShareBean) content;
                shareBean.self = true;
                shareBean.senderNickname = UserInfoManger.getInstance().getNickname();
                shareBean.senderAvatar = UserInfoManger.getInstance().getAvatar();
                shareBean.senderId = UserInfoManger.getInstance().getUid();
                result.add((ChatMsgShareBean) content);
            }
        }

        if (getView() != null) {
            getView().addPendingMessages(result);
        }

        manager.sendMessage(message, true, new IMKitCallBack() {
            @Override
            public void onError(String s, int i, String s1) {
                Log.e(TAG, "sendMessage onError with module ：" + s + " | errorCode : " + i + " | errMsg : " + s1);
                if (getView() != null) {
                    getView().showSendError(i, s1);
                }
            }

            @Override
            public void onSuccess(Object response) {
                Log.e(TAG, "sendMessage success");
                if (getView() != null) {
                }
            }
        });

    }

    /**
     * Adds an HH:mm label for when, if a previous message exists and more than
     * ChatRoomConfig.SESSION_TIMEOUT_MS has passed since it, then records when in every case.
     * Example: with timeout T and lastMsgTime 1,000,000, a when of 1,000,000 + T + 1 adds a label,
     * while exactly 1,000,000 + T adds none.
     */
    private void appendTimeIfNeeded(long when, List<ChatMsgBaseBean> result) {
        if (lastMsgTime > 0 && when - lastMsgTime > ChatRoomConfig.SESSION_TIMEOUT_MS) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            result.add(new ChatMsgTimeBean(sdf.format(new Date(when))));
        }
        lastMsgTime = when;
    }

    /**
     * Replaces any existing entry with a fresh bean, even when nickname or icon is empty; a null
     * or empty id is ignored.
     */
    private void cacheMember(String id, String nickname, String icon) {
        if (!DYStrUtils.isEmptyOrNull(id)) {
            ChatMemberBean memberBean = new ChatMemberBean(id).setIcon(icon).setNickname(nickname);
            memberCache.put(id, memberBean);
        }
    }

    @Override
    public void clearUnreadCount(String groupId) {
        // Asks GroupChatManagerKit to clear the group's unread count and ignores both outcomes.
        GroupChatManagerKit.getInstance().clearUnreadCount(groupId, new IMKitCallBack() {
            @Override
            public void onError(String s, int i, String s1) {

            }

            @Override
            public void onSuccess(Object response) {
                //not use callback
            }
        });
    }

}
