/*
 * Binds the top comment of a reply-detail screen. It fills the avatar, name, host badge, level,
 * content, optional first image, time, like state and counts. Taps are routed two ways. Image,
 * avatar, name and like taps call the shared listener with numeric codes. The comment button opens
 * the reply publisher directly. Like and reply first require a logged-in user and a network
 * connection. The room, post, host and channel ids are fixed at construction and passed to the
 * publisher.
 */
package com.evmeto.comment.adapter.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.R;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.data.LoginUserManager;
import com.evmeto.comment.listener.BaseItemMultiClickListener;
import com.evmeto.comment.utils.ImageUtil;
import com.evmeto.comment.utils.ToastUtil;
import com.evmeto.comment.views.CommentPublisherActivity;
import com.evmeto.comment.widget.CommentSingleImageView;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;
import com.evmeto.comment.widget.spannable.widget.SpannableTextView;
import com.evmeto.previewimage.imageload.ImageLoaderHelper;
import com.evmeto.previewimage.imageload.view.ImageLoaderView;
import com.evmeto.ybutil.YbConvertUtil;
import com.evmeto.ybutil.YbNetUtil;

/**
 * 评论详情头部
 */

public class FloorHeaderItem extends MultiItemView<ApiLocalPB.GetCommentData> {

    /**
     * Must be non-null; every click handler except the comment button calls it.
     */
    private BaseItemMultiClickListener clickListener;

    private Context context;
    private String postId;
    private String hostId;
    private String roomId;
    private String channelId;

    public FloorHeaderItem(Context context,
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
        return R.layout.comment_floor_header_item;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull ApiLocalPB.GetCommentData getCommentData, int position) {
        // An int plus a String concatenates, so position 2 with id "abc" gives "2abc". This key
        // marks which image a recycled view already shows.
        final String imgTag = position + getCommentData.getInfo().getId();
        final ImageLoaderView head = (ImageLoaderView) holder.getView(R.id.comment_floor_header_avatar);
        final TextView level = (TextView) holder.getView(R.id.comment_floor_header_level);
        final SpannableTextView content = (SpannableTextView) holder.getView(R.id.comment_floor_header_content);
        final CommentSingleImageView image = (CommentSingleImageView) holder.getView(R.id.comment_floor_header_img);

        content.setContent(getCommentData.getInfo().getContent());

        if (getCommentData.getInfo().getIsLiked()) {
            holder.setImageResource(R.id.comment_floor_like, R.drawable.comment_liked);
        } else {
            holder.setImageResource(R.id.comment_floor_like, R.drawable.comment_unlike);
        }

        // Hides the image when there is no list, the count is zero or less, or the first entry is
        // null. Only the first image is ever shown.
        if (getCommentData.getInfo().getImageList() == null || getCommentData.getInfo().getImageCount() <= 0 || getCommentData.getInfo().getImage(0) == null) {
            image.setVisibility(View.GONE);
        } else {

            // An untagged view gets "" so the equals check below always differs and the image
            // loads.
            String tag = "";
            if (image.getTag() != null) {
                tag = (String) image.getTag();
            }

            // Skips reloading when the same position and comment are rebound, which avoids
            // flicker.
            if (!tag.equals(imgTag)) {
                // True means portrait, since height is greater than width.
                image.setDirection(getCommentData.getInfo().getImage(0).getHeight() > getCommentData.getInfo().getImage(0).getWidth());
                // GIF detection is a substring test on the full URL, so a ".gif" URL without a
                // query string is treated as not a GIF.
                if (getCommentData.getInfo().getImage(0).getUrl().contains(".gif?")) {
                    image.setGif(true);
                } else {
                    image.setGif(false);
                }
                // The thumbnail URL is displayed, while a tap passes the full URL.
                image.setIcon(getCommentData.getInfo().getImage(0).getThumbUrl());
                image.setTag(imgTag);
            }
            image.setVisibility(View.VISIBLE);
        }


        // Levels of zero or below hide the label; for example 5 shows "Lv.5".
        if (getCommentData.getInfo().getDyLevel() > 0) {
            level.setVisibility(View.VISIBLE);
            level.setText("Lv." + getCommentData.getInfo().getDyLevel());
        } else {
            level.setVisibility(View.GONE);
        }

        ImageLoaderHelper.with(holder.context).load(getCommentData.getInfo().getAvatar()).into(head);
        holder.setText(R.id.comment_floor_header_name, getCommentData.getInfo().getNickName());
        // The host badge appears only when the comment author's uid equals the hostId given at
        // construction.
        holder.setVisible(R.id.comment_floor_header_host, getCommentData.getInfo().getUid().equals(hostId));
        holder.setBackground(R.id.comment_floor_header_host, ImageUtil.createCornerDrawable("#FF6158", 9.0F));
        // Hides the content view when the text is empty.
        holder.setVisible(R.id.comment_floor_header_content, getCommentData.getInfo().getContent().length() > 0);
        holder.setText(R.id.comment_floor_header_time, getCommentData.getInfo().getCreatedAt());

        // Orange for a comment the user liked, gray otherwise, matching the like icon chosen
        // above.
        holder.setTextColor(R.id.comment_floor_header_like_num,
                getCommentData.getInfo().getIsLiked() ? ContextCompat.getColor(context, R.color.orange_ff7700) : ContextCompat.getColor(context, R.color.gray_999999));
        // Zero or negative like counts show the placeholder word instead of a number.
        if (getCommentData.getInfo().getLikes() <= 0) {
            holder.setText(R.id.comment_floor_header_like_num, "赞");
        } else {
            holder.setText(R.id.comment_floor_header_like_num, YbConvertUtil.formatCount(getCommentData.getInfo().getLikes()));
        }
        holder.setText(R.id.comment_floor_header_all_num, "" + YbConvertUtil.formatCount(getCommentData.getInfo().getReplies()));

        holder.setOnClickListener(R.id.comment_floor_header_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden (GONE) image gets no taps, and the branch above makes it visible only
                // when a first image exists.
                clickListener.onItemMultiClick(position, 12, getCommentData.getInfo().getImage(0).getUrl());
            }
        });
        // Avatar and name send the same code 3, so both lead to one handler.
        holder.setOnClickListener(R.id.comment_floor_header_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemMultiClick(position, 3, null);

            }
        });
        holder.setOnClickListener(R.id.comment_floor_header_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemMultiClick(position, 3, null);

            }
        });
        holder.setOnClickListener(R.id.yb_zan_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without login the tap only requests login; without network it shows a toast;
                // only when both pass is code 1 sent.
                if (LoginUserManager.getInstance().isLogin()) {
                    if (YbNetUtil.isConnected()) {
                        clickListener.onItemMultiClick(position, 1, null);
                    } else {
                        ToastUtil.showToastRes(context, R.string.NoConnect, Toast.LENGTH_SHORT);
                    }
                } else {
                    CommentManager.requestLogin();
                }
            }
        });
        holder.setOnClickListener(R.id.comment_floor_header_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginUserManager.getInstance().isLogin()) {
                    if (YbNetUtil.isConnected()) {
                        // The fixed 0 and 1 arguments and the nickname are passed straight to the
                        // publisher, which handles the reply.
                        CommentPublisherActivity.startReplyToComment(v.getContext(),
                                roomId, postId, hostId,
                                0, getCommentData.getInfo().getNickName(),
                                1, channelId);
                    } else {
                        ToastUtil.showToastRes(v.getContext(), R.string.NoConnect, Toast.LENGTH_SHORT);
                    }
                } else {
                    CommentManager.requestLogin();
                }
            }
        });

    }
}
