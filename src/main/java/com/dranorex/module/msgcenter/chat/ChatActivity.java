/*
 * Hosts a single private chat screen in a ChatFragment. The static start methods pack a ChatInfo,
 * plus optional custom-message and share strings, into the intent; onCreate reads the ChatInfo
 * back and, only when it is present, places a ChatFragment in R.id.empty_view with the same extras
 * bundle as its arguments. Each start path calls ChatActivityManager.finishChat first, and the
 * activity registers itself with that manager in onCreate and clears it in onDestroy. Image picker
 * results come back through onActivityResult and are sent as image messages through the fragment's
 * presenter.
 */
package com.dranorex.module.msgcenter.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.evmeto.tribe.module.setting.R;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.tencent.imsdk.TIMConversationType;
import com.dranorex.im.modules.chat.base.ChatInfo;
import com.dranorex.im.modules.conversation.base.ConversationInfo;
import com.dranorex.im.modules.message.MessageInfo;
import com.dranorex.im.modules.message.MessageInfoUtil;
import com.dranorex.module.msgcenter.manager.ChatActivityManager;
import com.dranorex.module.msgcenter.mvp.IPrivateLetterContract;

import java.io.File;
import java.util.ArrayList;

public class ChatActivity extends FragmentActivity {

    /**
     * ChatFragment reads these same keys, from its arguments and from this activity's intent.
     */
    public static final String EXTRA_CHAT_INFO = "chatInfo";
    public static final String EXTRA_CUSTOM_MESSAGE = "customMessage";
    public static final String EXTRA_SHARE_CONTENT = "shareContent";


    private ChatFragment chatFragment;
    private ChatInfo chatInfo;

    /**
     * Works from any Context: FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity,
     * since a non-activity context cannot start an activity into an existing task. Both message
     * extras are always put, even when empty, and ChatFragment skips empty ones. Unlike
     * startChatFromConversation, setType is not called here.
     */
    public static void startChatWithExtras(Context context, String id, String chatName,
                                           boolean isFriend, String customMessage,
                                           String shareContent) {
        ChatActivityManager.getInstance().finishChat();
        Intent intent = new Intent(context, ChatActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setId(id);
        chatInfo.setChatName(chatName);
        chatInfo.setFriend(isFriend);
        intent.putExtra(EXTRA_CHAT_INFO, chatInfo);
        intent.putExtra(EXTRA_CUSTOM_MESSAGE, customMessage);
        intent.putExtra(EXTRA_SHARE_CONTENT, shareContent);
        context.startActivity(intent);
    }


    public static void startChat(Context context, String id, String chatName, boolean isFriend) {
        // Empty strings mean nothing is sent automatically when the chat opens.
        startChatWithExtras(context, id, chatName, isFriend, "", "");
    }

    public static void startChatFromConversation(Context context, ConversationInfo conversation) {
        ChatActivityManager.getInstance().finishChat();

        Intent intent = new Intent(context, ChatActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ChatInfo chatInfo = new ChatInfo();
        // Group conversations become TIMConversationType.Group and all others C2C; no custom or
        // share extras are added, so the fragment sends nothing on open.
        chatInfo.setType(conversation.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C);
        chatInfo.setId(conversation.getId());
        chatInfo.setChatName(conversation.getTitle());
        chatInfo.setFriend(conversation.isFriend());
        intent.putExtra(EXTRA_CHAT_INFO, chatInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatActivityManager.getInstance().setChatActivity(this);
        setContentView(R.layout.chat_activity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without a ChatInfo extra no fragment is added and the screen stays empty.
            chatInfo = (ChatInfo) bundle.getSerializable(EXTRA_CHAT_INFO);
            if (chatInfo != null) {
                chatFragment = new ChatFragment();
                // The whole extras bundle becomes the fragment's arguments, so ChatFragment finds
                // EXTRA_CHAT_INFO in getArguments.
                chatFragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.empty_view, chatFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled, and only after a fragment exists; a null result
        // intent is ignored.
        if (requestCode == 1000 && chatFragment != null) {
            if (data == null) {
                return;
            }
            // Each picked ImageItem's path is turned into a file Uri, built into an image message
            // and sent through the presenter in list order with false as the second argument.
            ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            for (ImageItem imageItem : imageItems) {
                MessageInfo info = MessageInfoUtil.buildImageMessage(Uri.fromFile(new File(imageItem.path)), true);
                ((IPrivateLetterContract.IPresenter) chatFragment.getPresenter()).sendMessage(info, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference keeps the manager from holding this destroyed activity.
        ChatActivityManager.getInstance().setChatActivity(null);
    }
}
