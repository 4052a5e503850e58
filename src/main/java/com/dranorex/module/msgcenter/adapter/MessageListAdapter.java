/*
 * Adapts the chat's IChatProvider data to a RecyclerView. Adapter position 0 is an 8dp blank
 * spacer, and position n shows message n-1 of the provider's list. The adapter listens to the
 * provider, redraws all rows on each change and asks the MessageLayout to scroll. It scrolls to
 * the end for messages added at the back; for pages loaded at the front, it scrolls to the end the
 * first time and to the reported position after that. MessageHolder.bind reads the MessageLayout
 * for font colours, avatar style, listeners and custom drawing, so setMessageLayout must come
 * before any row is bound. Listeners receive the index into the provider's list, not the adapter
 * position.
 */
package com.dranorex.module.msgcenter.adapter;

import android.graphics.Outline;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorex.im.modules.chat.interfaces.IChatProvider;
import com.dranorex.im.modules.message.MessageInfo;
import com.dranorex.module.msgcenter.chat.layout.message.MessageLayout;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.tribe.module.setting.R;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMTextElem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the message list: position 0 is the top of the list (where older pages load), then the
 * messages oldest first. A row shows the time when it is the first or comes more than five minutes
 * after the one before; a recalled message shows as a notice.
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements IChatProvider.DataChangeListener {

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_MESSAGE = 0;
    /**
     * Five minutes in milliseconds. Two messages exactly 5:00 apart share one time label; messages
     * 5:01 apart each get one.
     */
    private static final long TIME_GAP_MILLIS = 5 * 60_000L;

    private IChatProvider provider;
    private MessageLayout messageLayout;
    /**
     * Set on the first front load, so later front loads keep the reading position instead of
     * jumping to the end.
     */
    private boolean firstPageShown;

    public void setMessageLayout(MessageLayout messageLayout) {
        this.messageLayout = messageLayout;
    }

    public void setDataSource(IChatProvider provider) {
        this.provider = provider;
        // From here on, the provider calls onDataSourceChanged for each change.
        provider.setDataChangeListener(this);
        notifyDataSetChanged();
    }

    /** The message at an adapter position, or null for the top row. */
    public MessageInfo getItem(int position) {
        // Position 0 is the spacer; an empty list also gives null here.
        if (position == 0 || provider == null || provider.getDataSource().isEmpty()) {
            return null;
        }
        return provider.getDataSource().get(position - 1);
    }

    @Override
    public int getItemCount() {
        // One more than the message count, for the spacer, so an empty chat still has one row.
        // Without a provider there are no rows at all.
        return provider == null ? 0 : provider.getDataSource().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_MESSAGE;
    }

    @Override
    public void onDataSourceChanged(int type, int value) {
        // All rows are redrawn first, so the scroll that follows sees the new item count.
        notifyDataSetChanged();
        if (messageLayout == null) {
            return;
        }
        if (type == IChatProvider.TYPE_ADD_BACK) {
            messageLayout.scrollToEnd();
        } else if (type == IChatProvider.TYPE_LOAD_FRONT) {
            // The first page shows the newest messages; an older page keeps the one read before.
            if (firstPageShown) {
                // Scrolls to the value the provider reported for this load.
                messageLayout.scrollToPosition(value);
            } else {
                firstPageShown = true;
                messageLayout.scrollToEnd();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View header = new View(parent.getContext());
            // A plain view 8dp high that keeps the first message away from the top edge.
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DYDensityUtils.dip2px(8)));
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return new MessageHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spacer holder has nothing to bind.
        if (holder instanceof MessageHolder) {
            ((MessageHolder) holder).bind(position, getItem(position));
        }
    }

    private class MessageHolder extends RecyclerView.ViewHolder {
        final TextView timeView;
        final TextView tipsView;
        final View rowView;
        final ImageView leftAvatar;
        final ImageView rightAvatar;
        final LinearLayout contentLine;
        final View sendingView;
        final View failView;
        final FrameLayout contentView;

        MessageHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.chat_time_tv);
            tipsView = itemView.findViewById(R.id.chat_tips_tv);
            rowView = itemView.findViewById(R.id.chat_msg_row);
            leftAvatar = itemView.findViewById(R.id.left_user_icon_view);
            rightAvatar = itemView.findViewById(R.id.right_user_icon_view);
            contentLine = itemView.findViewById(R.id.msg_content_ll);
            sendingView = itemView.findViewById(R.id.message_sending_pb);
            failView = itemView.findViewById(R.id.message_status_iv);
            contentView = itemView.findViewById(R.id.msg_content_fl);
        }

        void bind(final int position, final MessageInfo info) {
            List<MessageInfo> data = provider.getDataSource();
            // index is the message's place in the provider's list. It is the position handed to
            // every listener and to the pop menu.
            int index = position - 1;
            // The first message always shows its time; each later one is compared with the message
            // before it. For example, 10:00 then 10:06 is 360000 ms apart, which is more than
            // 300000, so the label shows.
            boolean showTime = index == 0 || info.getMsgTime() - data.get(index - 1).getMsgTime() > TIME_GAP_MILLIS;
            timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
            // The label reads month-day hour:minute, in the device's locale and time zone.
            timeView.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(info.getMsgTime())));

            // A recalled message hides the whole bubble row and shows a notice worded for the
            // sender or the receiver. Its long press still opens the pop menu, which then offers
            // only delete.
            if (info.getStatus() == MessageInfo.MSG_STATUS_REVOKE) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(info.isSelf() ? R.string.chat_revoked_self : R.string.chat_revoked_other);
                rowView.setVisibility(View.GONE);
                tipsView.setOnLongClickListener(v -> {
                    messageLayout.showItemPopMenu(index, info);
                    return true;
                });
                return;
            }
            // Undoes the recalled layout, because a recycled holder may have shown a recalled
            // message before.
            tipsView.setVisibility(View.GONE);
            rowView.setVisibility(View.VISIBLE);

            boolean self = info.isSelf();
            leftAvatar.setVisibility(self ? View.GONE : View.VISIBLE);
            rightAvatar.setVisibility(self ? View.VISIBLE : View.GONE);
            // Only the avatar on the sender's side is shown and styled; own messages go on the
            // right.
            ImageView avatar = self ? rightAvatar : leftAvatar;
            styleAvatar(avatar);
            avatar.setOnClickListener(v -> {
                if (messageLayout.getOnItemClickListener() != null) {
                    messageLayout.getOnItemClickListener().onUserIconClick(v, index, info);
                }
            });
            contentLine.setGravity(self ? Gravity.END : Gravity.START);
            // The sending spinner and the failure icon only appear on own messages. Tapping the
            // failure icon asks the item listener to retry.
            sendingView.setVisibility(self && info.getStatus() == MessageInfo.MSG_STATUS_SENDING ? View.VISIBLE : View.GONE);
            failView.setVisibility(self && info.getStatus() == MessageInfo.MSG_STATUS_SEND_FAIL ? View.VISIBLE : View.GONE);
            failView.setOnClickListener(v -> {
                if (messageLayout.getOnItemClickListener() != null) {
                    messageLayout.getOnItemClickListener().onMessageRetryClick(v, index, info);
                }
            });

            // Content views are rebuilt on each bind, so a recycled row never keeps the content of
            // a message of another type.
            contentView.removeAllViews();
            contentView.setBackgroundResource(self ? R.drawable.chat_bubble_self : R.drawable.chat_bubble_other);
            if (info.getMsgType() == MessageInfo.MSG_TYPE_TEXT) {
                TextView text = new TextView(itemView.getContext());
                // The cast holds because MessageInfoUtil only gives MSG_TYPE_TEXT when the first
                // element is a text element.
                text.setText(((TIMTextElem) info.getElement()).getText());
                text.setTextColor(self ? messageLayout.getRightChatContentFontColor() : messageLayout.getLeftChatContentFontColor());
                contentView.addView(text);
            } else if (info.getMsgType() == MessageInfo.MSG_TYPE_IMAGE) {
                DYImageView image = new DYImageView(itemView.getContext());
                image.setLayoutParams(new FrameLayout.LayoutParams(DYDensityUtils.dip2px(120), DYDensityUtils.dip2px(120)));
                TIMImageElem elem = (TIMImageElem) info.getElement();
                // An image being sent shows its local file. A received image shows the first entry
                // of the SDK's image list, or nothing when that list is empty.
                String url = info.getDataPath() != null ? info.getDataPath()
                        : elem.getImageList().isEmpty() ? null : elem.getImageList().get(0).getUrl();
                DYImageLoader.getInstance().loadUrl(itemView.getContext(), image, url);
                contentView.addView(image);
            } else if (messageLayout.getOnCustomMessageDrawListener() != null) {
                messageLayout.getOnCustomMessageDrawListener().onDraw(contentView, info);
            }
            contentView.setOnClickListener(v -> {
                if (messageLayout.getOnItemClickListener() != null) {
                    messageLayout.getOnItemClickListener().onMessageClick(v, index, info);
                }
            });
            contentView.setOnLongClickListener(v -> {
                messageLayout.showItemPopMenu(index, info);
                return true;
            });
        }

        private void styleAvatar(ImageView avatar) {
            int[] size = messageLayout.getAvatarSize();
            // Only a two-value size (width and height, in dp) resizes the avatar; otherwise the
            // layout's size stays.
            if (size != null && size.length == 2) {
                ViewGroup.LayoutParams params = avatar.getLayoutParams();
                params.width = DYDensityUtils.dip2px(size[0]);
                params.height = DYDensityUtils.dip2px(size[1]);
                avatar.setLayoutParams(params);
            }
            final int radius = DYDensityUtils.dip2px(messageLayout.getAvatarRadius());
            avatar.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline uses the view's size at the time the outline is asked for.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            // A radius of 0 turns clipping off, which leaves square avatars.
            avatar.setClipToOutline(radius > 0);
        }
    }
}
