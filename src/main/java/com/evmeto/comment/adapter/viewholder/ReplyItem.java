/*
 * Binds one ApiLocalPB.Comment into a row of the multi-type list: avatar, level badge, collapsible
 * text, a single picture, nested replies, like state, and a one-time background flash for
 * highlighted comments. The expanded/collapsed state is kept on the Comment model itself, so a
 * recycled view shows the right state when it is bound again. Events go back to the owning screen
 * through BaseItemMultiClickListener.onItemMultiClick with the row position and an integer code: 7
 * at the start of every bind, 6 when the flash ends or fails, and 1 or 2 from the two tap areas,
 * which are sent only when the user is logged in and online.
 */
package com.evmeto.comment.adapter.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.R;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.data.LoginUserManager;
import com.evmeto.comment.listener.BaseItemMultiClickListener;
import com.evmeto.comment.utils.ImageUtil;
import com.evmeto.comment.utils.ToastUtil;
import com.evmeto.comment.widget.CommentSingleImageView;
import com.evmeto.comment.widget.DynamicCommentReplyView;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;
import com.evmeto.comment.widget.spannable.widget.SpannableTextView;
import com.evmeto.previewimage.imageload.ImageLoaderHelper;
import com.evmeto.previewimage.imageload.view.ImageLoaderView;
import com.evmeto.previewimage.module_image_preview.views.ImagePreviewActivity;
import com.evmeto.ybutil.YbConvertUtil;
import com.evmeto.ybutil.YbNetUtil;

public class ReplyItem extends MultiItemView<ApiLocalPB.Comment> {
    private BaseItemMultiClickListener clickListener;
    private Context context;
    private String topicId;
    private String sortOrder = "0";
    private boolean highlighted;
    /**
     * topicId, sourceUid and sortOrder are not read by this row's own views; they are only
     * forwarded to DynamicCommentReplyView.bindComment for the nested replies.
     */
    private String sourceUid;

    public ReplyItem(Context context, BaseItemMultiClickListener clickListener, String topicId, String sourceUid, String sortOrder, boolean
            highlighted) {
        this.context = context;
        this.topicId = topicId;
        this.sourceUid = sourceUid;
        this.sortOrder = sortOrder;
        this.highlighted = highlighted;
        this.clickListener = clickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.comment_reply_item;
    }

    @Override
    public void bindData(@NonNull ViewHolder holder, @NonNull final ApiLocalPB.Comment comment, int position) {
        // Code 7 is reported on every bind, before any view is touched, including rebinds of
        // recycled rows.
        clickListener.onItemMultiClick(position, 7, null);

        // Concatenates position and id, e.g. position 3 and id "abc" give "3abc"; it is stored as
        // the image view's tag so the thumbnail is only set up again when a different comment or
        // position lands in this view.
        final String unikey = position + comment.getId();

        final ImageLoaderView imageLoaderView = (ImageLoaderView) holder.getView(R.id.zt_reply_user_avatar);
        final TextView mDyLevel = (TextView) holder.getView(R.id.zt_reply_user_level);
        final SpannableTextView spannableTextView = (SpannableTextView) holder.getView(R.id.zt_reply_comment_content);
        final CommentSingleImageView ivSingleImg = (CommentSingleImageView) holder.getView(R.id.zt_reply_single_img);
        final DynamicCommentReplyView imgOnece = (DynamicCommentReplyView) holder.getView(R.id.dc_comment_reply_layout);

        final TextView mTvAll = (TextView) holder.getView(R.id.zt_reply_comment_all);
        // Hidden first; the pre-draw listener below decides after layout whether the text actually
        // overflows.
        mTvAll.setVisibility(View.GONE);

        // Restores the state from the model: collapsed rows are capped at 5 lines, expanded rows
        // are unlimited.
        if (comment.expanded) {
            spannableTextView.setMaxLines(Integer.MAX_VALUE);
        } else {
            spannableTextView.setMaxLines(5);
        }

        // Expanding is one-way: the flag is written to the model so later binds of the same
        // comment keep the full text, and a click only acts while the toggle is visible.
        mTvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == View.VISIBLE) {
                    v.setVisibility(View.GONE);
                    comment.expanded = true;
                    spannableTextView.setMaxLines(Integer.MAX_VALUE);
                }
            }
        });
        // One-shot check after layout: the toggle is shown only if the text overflows its line
        // cap. The listener removes itself so it runs once per bind, and it returns the text
        // view's own onPreDraw result so that view's drawing decision still applies.
        spannableTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (spannableTextView.isTextOverflow()) {
                    mTvAll.setVisibility(View.VISIBLE);
                } else {
                    mTvAll.setVisibility(View.GONE);
                }
                spannableTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                return spannableTextView.onPreDraw();
            }
        });

        final View root = holder.getView(R.id.comment_floor_content);

        ImageLoaderHelper.with(context).load(comment.getAvatar()).into(imageLoaderView);

        // The badge appears only for positive levels, e.g. level 3 shows "Lv.3"; 0 or less hides
        // it.
        if (comment.getDyLevel() > 0) {
            mDyLevel.setVisibility(View.VISIBLE);
            mDyLevel.setText("Lv." + comment.getDyLevel());
        } else {
            mDyLevel.setVisibility(View.GONE);
        }

        // Nested replies are bound only when the list is non-empty; the container's visibility is
        // set further down with the same condition.
        if (comment.getCommentReplies() != null && comment.getCommentReplies().size() > 0) {
            imgOnece.bindComment(comment, topicId, comment.getReplies(), position, sourceUid, sortOrder);
        }

        // 高亮的评论背景闪烁一次
        if (comment.getHighlighted()) {
            try {
                // Fades from white to light pink (255, 241, 237) over 1000 ms. REVERSE with a
                // repeat count of 1 then fades back, so the flash takes about 2000 ms after a 300
                // ms delay.
                final ValueAnimator va = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, Color.rgb(255, 241, 237));
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int color = (int) animation.getAnimatedValue();
                        root.setBackgroundColor(color);
                    }
                });
                va.setDuration(1000);
                va.setRepeatMode(ValueAnimator.REVERSE);
                va.setRepeatCount(1);
                va.setStartDelay(300);
                va.start();

                // The end listener is attached after start(), but the 300 ms start delay means the
                // animation cannot have ended yet. On end the background goes transparent and code
                // 6 is reported for this position.
                va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        root.setBackgroundColor(0x00000000);
                        clickListener.onItemMultiClick(position, 6, null);
                    }
                });
            } catch (Exception e) {
                // On any exception while setting up the flash, code 6 is still reported, giving
                // the listener the same signal as a normal finish.
                clickListener.onItemMultiClick(position, 6, null);
            }
        } else {
            // A recycled root may still carry a colour from an earlier flash, so rows that are not
            // highlighted are reset to transparent.
            root.setBackgroundColor(0x00000000);
        }

        // Only the first image is ever shown. It requires a non-null list, a positive count and a
        // non-null first entry.
        if (comment.getImageList() != null && comment.getImageCount() > 0 && comment.getImage(0) != null) {
            String u = ivSingleImg.getTag() == null ? "" : (String) ivSingleImg.getTag();
            if (!u.equals(unikey)) {
                // Portrait when height exceeds width, e.g. 300x600 gives true; square or landscape
                // images give false.
                boolean shoHeight = comment.getImage(0).getHeight() > comment.getImage(0).getWidth();
                ivSingleImg.setDirection(shoHeight);
                // GIF detection is a substring test on the full URL: "a.gif?x=1" matches, while a
                // URL ending in ".gif" with no query string does not.
                if (comment.getImage(0).getUrl().contains(".gif?")) {
                    ivSingleImg.setGif(true);
                } else {
                    ivSingleImg.setGif(false);
                }
                ivSingleImg.setIcon(comment.getImage(0).getThumbUrl());
                ivSingleImg.setTag(unikey);
            }
            ivSingleImg.setVisibility(View.VISIBLE);
            // The preview opens the full-size URL, not the thumbnail, as a one-element array
            // starting at index 0.
            ivSingleImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] urls = new String[]{comment.getImage(0).getUrl()};
                    ImagePreviewActivity.launch(context, urls, 0, 0);
                }
            });
        } else {
            ivSingleImg.setVisibility(View.GONE);
        }

        holder.setVisible(R.id.dc_comment_reply_layout, comment.getCommentReplies() != null && comment.getCommentReplies().size() > 0);
        holder.setText(R.id.zt_reply_user_name, comment.getNickName());
        holder.setVisible(R.id.zt_reply_user_lord_tag, comment.getIsHost());
        holder.setBackground(R.id.zt_reply_user_lord_tag, ImageUtil.createCornerDrawable("#FF6158", 9));

        // Content is shown only when it is non-null and non-empty.
        holder.setVisible(R.id.zt_reply_comment_content, comment.getContent() != null && !"".equals(comment.getContent()));

        // Links the "all" toggle to the text view so the view can control it.
        spannableTextView.setExpandTextView(mTvAll);

        spannableTextView.setContent(comment.getContent());
        holder.setVisible(R.id.zt_comment_time, comment.getCreatedAt().length() > 0);
        holder.setText(R.id.zt_comment_time, comment.getCreatedAt());
        // Zero or negative likes show the literal label "赞" ("like"); otherwise the count is
        // formatted by YbConvertUtil.formatCount.
        holder.setText(R.id.tv_dynamic_comment_zan_num, comment.getLikes() <= 0 ? "赞" : YbConvertUtil.formatCount(comment.getLikes()));
        // Liked comments use orange text and unliked ones gray, matching the icon chosen just
        // below.
        holder.setTextColor(R.id.tv_dynamic_comment_zan_num, comment
                .getIsLiked() ? ContextCompat.getColor(context, R.color.orange_ff7700) : ContextCompat.getColor(context, R.color.gray_999999));

        if (comment.getIsLiked()) {
            holder.setImageResource(R.id.comment_floor_like, R.drawable.comment_liked);
        } else {
            holder.setImageResource(R.id.comment_floor_like, R.drawable.comment_unlike);
        }

        // Like tap: users who are not logged in are sent to login and nothing else happens;
        // offline users get a no-connection toast; otherwise code 1 is reported with the position
        // captured at bind time.
        holder.setOnClickListener(R.id.ll_comment_zan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUserManager.getInstance().isLogin()) {
                    CommentManager.requestLogin();
                    return;
                }

                if (YbNetUtil.isConnected()) {
                    clickListener.onItemMultiClick(position, 1, null);
                } else {
                    ToastUtil.showToastRes(context, R.string.NoConnect, Toast.LENGTH_SHORT);
                }
            }
        });
        // Same login and network gating as the like tap, but it reports code 2.
        holder.setOnClickListener(R.id.zt_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUserManager.getInstance().isLogin()) {
                    CommentManager.requestLogin();
                    return;
                }

                if (YbNetUtil.isConnected()) {
                    clickListener.onItemMultiClick(position, 2, null);
                } else {
                    ToastUtil.showToastRes(context, R.string.NoConnect, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
