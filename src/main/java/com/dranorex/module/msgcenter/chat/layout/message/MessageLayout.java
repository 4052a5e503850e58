/*
 * A vertical RecyclerView that hosts the chat's message list. It holds the settings and listeners
 * its MessageListAdapter reads while binding rows: font colours, avatar size and radius, the item
 * click listener and the custom draw listener. setAdapter links the two both ways, and the adapter
 * calls back into scrollToEnd, scrollToPosition and showItemPopMenu. When a scroll comes to rest
 * at the top, the load-more handler is asked for older messages, and a touch released over no row
 * is reported as an empty space click. A long press opens a dialog of actions chosen from the
 * message's state, and the choice goes to the pop action listener.
 */
package com.dranorex.module.msgcenter.chat.layout.message;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dranorex.im.modules.message.MessageInfo;
import com.dranorex.module.msgcenter.adapter.MessageListAdapter;
import com.dranorex.module.msgcenter.chat.layout.message.custom.IOnCustomMessageDrawListener;
import com.evmeto.tribe.module.setting.R;
import com.tencent.imsdk.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of a chat: oldest at the top, scrolled to the newest; reaching the top asks
 * for older messages; a long press on a message offers copy, recall and delete.
 */
public class MessageLayout extends RecyclerView {

    private MessageListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreHandler loadMoreHandler;
    private OnPopActionClickListener popActionClickListener;
    private OnEmptySpaceClickListener emptySpaceClickListener;
    private IOnCustomMessageDrawListener onCustomMessageDrawListener;
    private int rightChatContentFontColor;
    private int leftChatContentFontColor;
    private int avatarRadius;
    private int[] avatarSize;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires each time scrolling stops with the list unable to move further up, so each
                // return to the top asks again.
                if (newState == SCROLL_STATE_IDLE && !canScrollVertically(-1) && loadMoreHandler != null) {
                    loadMoreHandler.loadMore();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the release of a touch that lands on no row counts, such as the space below a short
        // list. The event still goes on to normal scrolling.
        if (e.getAction() == MotionEvent.ACTION_UP && findChildViewUnder(e.getX(), e.getY()) == null
                && emptySpaceClickListener != null) {
            emptySpaceClickListener.onClick();
        }
        return super.onTouchEvent(e);
    }

    /**
     * Takes the concrete adapter type so it can hand itself to the adapter, which needs it before
     * binding rows.
     */
    public void setAdapter(MessageListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        adapter.setMessageLayout(this);
    }

    public void scrollToEnd() {
        if (adapter != null && adapter.getItemCount() > 0) {
            // The item count includes the adapter's spacer row, so the last position is the newest
            // message.
            scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * The actions a long press on the message at position (of the message list) offers: copy for
     * text, recall for a message the user sent, delete for any message that isn't being sent.
     */
    public void showItemPopMenu(final int position, final MessageInfo info) {
        final List<Integer> actions = new ArrayList<>();
        // A recalled message can only be deleted.
        if (info.getStatus() == MessageInfo.MSG_STATUS_REVOKE) {
            actions.add(R.string.chat_pop_delete);
        } else {
            if (info.getElement() instanceof TIMTextElem) {
                actions.add(R.string.chat_pop_copy);
            }
            // Recall is only offered on own messages that were sent successfully. For example, an
            // own text message still sending offers just copy.
            if (info.isSelf() && info.getStatus() == MessageInfo.MSG_STATUS_SEND_SUCCESS) {
                actions.add(R.string.chat_pop_recall);
            }
            // Delete is left out while a message is sending; a failed message can still be
            // deleted.
            if (info.getStatus() != MessageInfo.MSG_STATUS_SENDING) {
                actions.add(R.string.chat_pop_delete);
            }
        }
        // Labels are built in the same order as the actions, so the dialog's index picks the
        // matching action.
        String[] items = new String[actions.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = getContext().getString(actions.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setItems(items, (dialog, which) -> {
                    // Without a listener the choice is dropped.
                    if (popActionClickListener == null) {
                        return;
                    }
                    int action = actions.get(which);
                    if (action == R.string.chat_pop_copy) {
                        popActionClickListener.onCopyClick(position, info);
                    } else if (action == R.string.chat_pop_recall) {
                        // Recall passes true and no position, while copy and delete pass the
                        // position given to the menu.
                        popActionClickListener.onRecallMessageClick(info, true);
                    } else {
                        // Any other choice is delete, the only action left.
                        popActionClickListener.onDeleteMessageClick(position, info);
                    }
                })
                .show();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setLoadMoreMessageHandler(OnLoadMoreHandler loadMoreHandler) {
        this.loadMoreHandler = loadMoreHandler;
    }

    public void setPopActionClickListener(OnPopActionClickListener popActionClickListener) {
        this.popActionClickListener = popActionClickListener;
    }

    public void setEmptySpaceClickListener(OnEmptySpaceClickListener emptySpaceClickListener) {
        this.emptySpaceClickListener = emptySpaceClickListener;
    }

    public IOnCustomMessageDrawListener getOnCustomMessageDrawListener() {
        return onCustomMessageDrawListener;
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        this.onCustomMessageDrawListener = listener;
    }

    public int getRightChatContentFontColor() {
        return rightChatContentFontColor;
    }

    public void setRightChatContentFontColor(int color) {
        this.rightChatContentFontColor = color;
    }

    public int getLeftChatContentFontColor() {
        return leftChatContentFontColor;
    }

    public void setLeftChatContentFontColor(int color) {
        this.leftChatContentFontColor = color;
    }

    /** Corner radius of the avatars, in dp. */
    public int getAvatarRadius() {
        return avatarRadius;
    }

    public void setAvatarRadius(int avatarRadius) {
        this.avatarRadius = avatarRadius;
    }

    /** Width and height of the avatars, in dp; null keeps the layout's size. */
    public int[] getAvatarSize() {
        return avatarSize;
    }

    public void setAvatarSize(int[] avatarSize) {
        this.avatarSize = avatarSize;
    }

    public interface OnItemClickListener {
        void onMessageClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);

        /**
         * Called from the failure icon of an own message.
         */
        void onMessageRetryClick(View view, int position, MessageInfo messageInfo);
    }

    public interface OnLoadMoreHandler {
        void loadMore();
    }

    public interface OnPopActionClickListener {
        void onCopyClick(int position, MessageInfo messageInfo);

        void onRecallMessageClick(MessageInfo messageInfo, boolean isRecallMsg);

        void onInsertMessageClick(int position, MessageInfo messageInfo);

        void onDeleteMessageClick(int position, MessageInfo messageInfo);
    }

    public interface OnEmptySpaceClickListener {
        void onClick();
    }
}
