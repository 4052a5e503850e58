/*
 * Binds one reply in the reply list: avatar, name, time, host badge, and content, which gains a
 * reply-to prefix when the reply targets another reply. Tapping the reply button opens the
 * publisher for a reply to this reply. That requires login and network, and the publisher receives
 * this reply's id, nickname and content. Avatar and name taps send code 3 to the shared listener.
 */
package com.evmeto.comment.adapter.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.R;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.data.LoginUserManager;
import com.evmeto.comment.listener.BaseItemMultiClickListener;
import com.evmeto.comment.utils.ImageUtil;
import com.evmeto.comment.utils.ToastUtil;
import com.evmeto.comment.views.CommentPublisherActivity;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;
import com.evmeto.comment.widget.spannable.bean.ReplyUser;
import com.evmeto.comment.widget.spannable.widget.SpannableTextView;
import com.evmeto.previewimage.imageload.ImageLoaderHelper;
import com.evmeto.previewimage.imageload.view.ImageLoaderView;
import com.evmeto.ybutil.YbNetUtil;

/**
 * 评论列表Item
 */

public class FloorPostItem extends MultiItemView<ApiLocalPB.Reply> {

    /**
     * Must be non-null; the avatar and name handlers call it unconditionally.
     */
    private BaseItemMultiClickListener clickListener;

    private Context context;
    private String hostId;
    private String roomId;
    private String postId;
    private String channelId;

    public FloorPostItem(Context context,
                         BaseItemMultiClickListener clickListener,
                         String hostId, String roomId, String postId, String channelId) {
        this.context = context;
        this.roomId = roomId;
        this.hostId = hostId;
        this.postId = postId;
        this.channelId = channelId;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.comment_floor_item;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull ApiLocalPB.Reply floorReply, int position) {
        ImageLoaderView headerIcon = (ImageLoaderView) holder.getView(R.id.comment_floor_avatar);
        SpannableTextView contentText = (SpannableTextView) holder.getView(R.id.comment_floor_content);

        ImageLoaderHelper.with(holder.context).load(floorReply.getAvatar()).into(headerIcon);
        holder.setText(R.id.comment_floor_name, floorReply.getNickName());
        holder.setText(R.id.comment_floor_time, floorReply.getCreatedAt());
        // The badge appears only for authors whose uid equals the hostId given at construction.
        holder.setVisible(R.id.comment_floor_host, floorReply.getUid().equals(hostId));
        holder.setBackground(R.id.comment_floor_host, ImageUtil.createCornerDrawable("#FF6158", 9.0F));


        // contentText
        if (floorReply.getDstReplyId().equals("0")) {
            contentText.setContent(floorReply.getContent());
        } else {
            // Marks the target user as host when their uid equals hostId, so SpannableTextView can
            // style them.
            boolean isHost = floorReply.getDstUid().equals(hostId);
            // Prepends the target user's uid, nickname and reply color to the content.
            contentText.setReplyContent(new ReplyUser("" + floorReply.getDstUid(), floorReply.getDstNickName(), ContextCompat.getColor(context, R.color.yb_reply_user), isHost), floorReply.getContent());
        }

        holder.setOnClickListener(R.id.comment_floor_reply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginUserManager.getInstance().isLogin()) {
                    if (YbNetUtil.isConnected()) {
                        // Passes this reply's id, nickname and content so the publisher can quote
                        // it; the trailing 2 and the channel id are forwarded unchanged.
                        CommentPublisherActivity.startReplyToReply(v.getContext(),
                                roomId, hostId, postId,
                                0, floorReply.getId(),
                                floorReply.getNickName(), floorReply.getContent(),
                                2, channelId);
                    } else {
                        // Offline taps show a toast and open nothing.
                        ToastUtil.showToastRes(v.getContext(), R.string.NoConnect, Toast.LENGTH_SHORT);
                    }
                } else {
                    CommentManager.requestLogin();
                }
            }
        });

        holder.setOnClickListener(R.id.comment_floor_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemMultiClick(position, 3, null);
            }
        });

        holder.setOnClickListener(R.id.comment_floor_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemMultiClick(position, 3, null);
            }
        });


    }

}
