/*
 * Shows group posts in a RecyclerView as three kinds of row: video, article with at most one
 * picture, and article with several pictures. getItemViewType picks the kind from each bean's
 * contentType and image count. onCreateViewHolder inflates the matching layout, using the family
 * chosen by the style field. onBindViewHolder fills the holder and stores the bean as the row
 * view's tag. All holders share one click path: PositionViewHolder.onClick handles group-name and
 * join taps, then passes every tap to the subclass's onItemClick, which reads the image list at
 * the position recorded during binding.
 */
package com.dranorex.module.group.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.constraint.ConstraintLayout;

import com.evmeto.commentbridge.router.ICommentProvider;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.sdk.user.UserInfoManger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dranorex.api.group.JoinGroupManger;
import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.api.group.bean.ImageBean;
import com.dranorex.api.group.bean.VideoInfoBean;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.group.R;
import com.dranorex.module.group.vod.view.VodItemView;

import java.util.List;

/**
 * Context and items are fields inherited from BaseGroupAdapter; this subclass only decides row
 * kinds, layouts and bindings.
 */
public class GroupFeedAdapter extends BaseGroupAdapter<RecyclerView.ViewHolder, GroupFeedBean> {
    /**
     * Layout family for new holders: 1 selects the *_style_main layouts and any other value
     * selects the *_style_group layouts; the default is 2.
     */
    private int style = 2;
    /**
     * Pixel width given to video rows, computed once in the constructor and never recomputed
     * afterwards.
     */
    private int itemWidth;

    public GroupFeedAdapter(Context context, List<GroupFeedBean> items) {
        super(context, items);
        this.context = context;
        this.items = items;
        // Screen width minus the margin dimension on both sides; e.g. a 1080 px screen with a 24
        // px margin gives 1080 - 48 = 1032.
        itemWidth = DYWindowUtils.getScreenWidth() - DYEnvConfig.application.getResources().getDimensionPixelOffset(R.dimen.vod_player_margin) * 2;
    }

    @Override
    public void addAll(List<GroupFeedBean> items) {
        // Null or empty input returns early, so no full refresh is triggered for nothing.
        if (null == items || items.isEmpty()) {
            return;
        }
        // Appends to the same list that binding and getItemViewType read from, then rebinds every
        // row instead of reporting the inserted range.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 3 is video, 1 is a single picture, and anything
        // else (2) is multiple pictures. Layouts are inflated with no parent, so the RecyclerView
        // does not supply root layout params.
        if (viewType == 3) {
            int recId = R.layout.group_feed_recycler_item_video_style_group;
            if (style == 1) {
                recId = R.layout.group_feed_recycler_item_video_style_main;
            }
            return new TypeVideoViewHolder(LayoutInflater.from(context).inflate(recId, null));
        } else if (viewType == 1) {
            int recId = R.layout.group_feed_recycler_item_pic_one_style_group;
            if (style == 1) {
                recId = R.layout.group_feed_recycler_item_pic_one_style_main;
            }
            return new TypePicOneViewHolder(LayoutInflater.from(context).inflate(recId, null));
        } else {
            int recId = R.layout.group_feed_recycler_item_pic_more_style_group;
            if (style == 1) {
                recId = R.layout.group_feed_recycler_item_pic_more_style_main;
            }
            return new TypePicMoreViewHolder(LayoutInflater.from(context).inflate(recId, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The same bean drives getItemViewType, so the holder class matches the bean's shape: the
        // video holder reads videoInfo and the picture holders read articleInfo.
        GroupFeedBean bean = items.get(position);
        if (holder instanceof TypeVideoViewHolder) {
            TypeVideoViewHolder typeVideoViewHolder = ((TypeVideoViewHolder) holder);
            DYImageLoader.getInstance().loadUrl(context, typeVideoViewHolder.iconView, bean.ownerInfo.avatar);
            typeVideoViewHolder.nameView.setText(bean.ownerInfo.nickname);
            typeVideoViewHolder.describeView.setText(bean.videoInfo.title);
            // Sizes the player area to the 16:9 box and installs the cover and play-button
            // listener for this position.
            bindVideoLayout(position, typeVideoViewHolder, bean.videoInfo);
            // Without a hot comment the line is set to GONE, so a recycled holder does not keep
            // the previous row's comment.
            if (bean.hotComment != null) {
                typeVideoViewHolder.commentView.setVisibility(View.VISIBLE);
                // Builds "nickname : content"; with nickname "Ann" and content "hi" the text is
                // "Ann : hi".
                SpannableString spannableString = new SpannableString(bean.hotComment.nickname + " : " + bean.hotComment.content);
                StyleSpan span = new StyleSpan(Typeface.BOLD);
                // The end index is exclusive, so bold covers the name plus the following space:
                // length 3 + 1 = 4 makes "Ann " bold.
                spannableString.setSpan(span, 0, bean.hotComment.nickname.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // The color span reaches one character further, through the colon: 0..5 colors
                // "Ann :" and leaves the content in the view's own color.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, bean.hotComment.nickname.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                typeVideoViewHolder.commentView.setText(spannableString);
            } else {
                typeVideoViewHolder.commentView.setVisibility(View.GONE);
            }
        } else if (holder instanceof TypePicOneViewHolder) {
            TypePicOneViewHolder typePicOneViewHolder = ((TypePicOneViewHolder) holder);
            DYImageLoader.getInstance().loadUrl(context, typePicOneViewHolder.iconView, bean.ownerInfo.avatar);
            // View type 1 also covers posts with zero images; then the picture slot is INVISIBLE,
            // so it keeps its space in the layout.
            if (bean.articleInfo.imgVos.size() > 0) {
                typePicOneViewHolder.picView.setVisibility(View.VISIBLE);
                DYImageLoader.getInstance().loadUrl(context, typePicOneViewHolder.picView, bean.articleInfo.imgVos.get(0).getOss360ImgUrl());
            } else {
                typePicOneViewHolder.picView.setVisibility(View.INVISIBLE);
            }
            typePicOneViewHolder.nameView.setText(bean.ownerInfo.nickname);
            typePicOneViewHolder.describeView.setText(bean.articleInfo.title);
            if (bean.hotComment != null) {
                typePicOneViewHolder.commentView.setVisibility(View.VISIBLE);
                SpannableString spannableString = new SpannableString(bean.hotComment.nickname + " : " + bean.hotComment.content);
                StyleSpan span = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(span, 0, bean.hotComment.nickname.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, bean.hotComment.nickname.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                typePicOneViewHolder.commentView.setText(spannableString);
            } else {
                typePicOneViewHolder.commentView.setVisibility(View.GONE);
            }
        } else if (holder instanceof TypePicMoreViewHolder) {
            TypePicMoreViewHolder typePicMoreViewHolder = ((TypePicMoreViewHolder) holder);
            DYImageLoader.getInstance().loadUrl(context, typePicMoreViewHolder.iconView, bean.ownerInfo.avatar);
            typePicMoreViewHolder.nameView.setText(bean.ownerInfo.nickname);
            typePicMoreViewHolder.describeView.setText(bean.articleInfo.title);
            // View type 2 is only given when there are two or more images, so indexes 0 and 1
            // exist here.
            DYImageLoader.getInstance().loadUrl(context, typePicMoreViewHolder.pic1View, bean.articleInfo.imgVos.get(0).getOss360ImgUrl());
            DYImageLoader.getInstance().loadUrl(context, typePicMoreViewHolder.pic2View, bean.articleInfo.imgVos.get(1).getOss360ImgUrl());
            if (bean.hotComment != null) {
                typePicMoreViewHolder.commentView.setVisibility(View.VISIBLE);
                SpannableString spannableString = new SpannableString(bean.hotComment.nickname + " : " + bean.hotComment.content);
                StyleSpan span = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(span, 0, bean.hotComment.nickname.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, bean.hotComment.nickname.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                typePicMoreViewHolder.commentView.setText(spannableString);
            } else {
                typePicMoreViewHolder.commentView.setVisibility(View.GONE);
            }
            // The third thumbnail and the count badge appear only with three or more images; with
            // exactly two, both are hidden but keep their space.
            if (bean.articleInfo.imgVos.size() < 3) {
                typePicMoreViewHolder.countView.setVisibility(View.INVISIBLE);
                typePicMoreViewHolder.pic3View.setVisibility(View.INVISIBLE);
            } else {
                typePicMoreViewHolder.countView.setVisibility(View.VISIBLE);
                // The badge shows the total image count, e.g. five images give "5图".
                typePicMoreViewHolder.countView.setText(bean.articleInfo.imgVos.size() + "图");
                typePicMoreViewHolder.pic3View.setVisibility(View.VISIBLE);
                DYImageLoader.getInstance().loadUrl(context, typePicMoreViewHolder.pic3View, bean.articleInfo.imgVos.get(2).getOss360ImgUrl());
            }
        }
        // Every holder class extends PositionViewHolder, so this shared header binding runs after
        // the type-specific binding of each row.
        if (holder instanceof PositionViewHolder) {
            PositionViewHolder positionViewHolder = (PositionViewHolder) holder;
            // Refreshed on every bind because recycled holders move between positions; the click
            // handlers look up the image list by this value.
            positionViewHolder.setPosition(position);
            // The group name, join button and divider are updated only when the layout has a
            // group-name view; the join button and divider are hidden once the group is joined.
            if (positionViewHolder.groupNameView != null) {
                positionViewHolder.groupNameView.setText(bean.groupInfo.name);
                positionViewHolder.joinView.setVisibility(bean.groupInfo.isGroupJoined() ? View.GONE : View.VISIBLE);
                positionViewHolder.dividingView.setVisibility(bean.groupInfo.isGroupJoined() ? View.GONE : View.VISIBLE);
            }
            if (positionViewHolder.playNumView != null) {
                positionViewHolder.playNumView.setText(bean.recReason);
            }
            // PositionViewHolder.onClick reads this tag back as the row's bean, so it must be set
            // on every bind.
            positionViewHolder.itemView.setTag(bean);
        }
    }

    /**
     * Only onCreateViewHolder reads style, so holders that already exist keep the layout they were
     * inflated with.
     */
    public void setStyle(@IntRange(from = 1, to = 2) int style) {
        this.style = style;
    }

    @Override
    public int getItemViewType(int position) {
        GroupFeedBean bean = items.get(position);
        // contentType "1" marks an article: zero or one image gives type 1, two or more give type
        // 2. Any other contentType is treated as video (3). contentType must be non-null because
        // equals is called on it.
        if (bean.contentType.equals("1")) {
            return bean.articleInfo.imgVos.size() <= 1 ? 1 : 2;
        } else {
            return 3;
        }
    }

    public void release() {

    }

    /**
     * Shared base for row holders. It keeps the bound position, wires the group-name and join
     * controls, and routes every registered click through onClick before handing it to
     * onItemClick.
     */
    private abstract class PositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected int position;
        TextView groupNameView, joinView, playNumView;
        View itemView, dividingView;

        /**
         * Looks up the shared header views by id; subclasses register further views with this same
         * listener.
         */
        public PositionViewHolder(View itemView) {
            super(itemView);
            groupNameView = itemView.findViewById(R.id.groupFeed_recyclerItem_groupName);
            joinView = itemView.findViewById(R.id.group_join_text);
            playNumView = itemView.findViewById(R.id.groupFeed_recyclerItem_playNum);
            this.itemView = itemView;
            dividingView = itemView.findViewById(R.id.dividing_view);
            joinView.setOnClickListener(this);
            groupNameView.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            // The bean stored as the tag in onBindViewHolder.
            GroupFeedBean bean = (GroupFeedBean) itemView.getTag();
            if (v == itemView) {
            }

            int id = v.getId();
            // A tap on the group name opens the home screen on the tab for this group's gid, but
            // only when the router returns the home module.
            if (id == R.id.groupFeed_recyclerItem_groupName) {
                IModuleHomeApi api = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                if (api != null) {
                    api.openHomeWithTab(context, bean.groupInfo.gid);
                }
            } else if (id == R.id.group_join_text) {
                // A logged-in user joins at once: the join button and divider hide locally, and
                // the join status for the gid is recorded. A user who is not logged in is sent to
                // the home activity instead.
                if (UserInfoManger.getInstance().isLoggedIn()) {
                    joinView.setVisibility(View.GONE);
                    dividingView.setVisibility(View.GONE);
                    JoinGroupManger.getInstance().setJoinStatus(bean.groupInfo.gid, true);
                } else {
                    IModuleHomeApi api1 = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                    if (api1 != null) {
                        api1.openHomeActivity(context);
                    }
                }
            }
            // Runs for every click, including group-name and join taps, so subclasses must tell
            // taps apart by view id.
            onItemClick(v);
        }

        abstract void onItemClick(View view);
    }

    /**
     * Holder for video rows; the VodItemView supplies the cover, play button and player layout
     * that bindVideoLayout resizes.
     */
    private class TypeVideoViewHolder extends PositionViewHolder {
        private TextView commentView, nameView, describeView;
        private DYImageView iconView;
        private VodItemView vodItem;
        private DYImageView coverView;
        private RelativeLayout playerLayout;
        private View containerView, playButton;
        private FrameLayout playerContainer;

        public TypeVideoViewHolder(View itemView) {
            super(itemView);
            commentView = itemView.findViewById(R.id.groupFeed_recyclerItemVideo_comment);
            iconView = itemView.findViewById(R.id.groupFeed_recyclerItemVideo_icon);
            nameView = itemView.findViewById(R.id.groupFeed_recyclerItemVideo_name);
            describeView = itemView.findViewById(R.id.groupFeed_recyclerItemVideo_pagePicDescribe);
            vodItem = itemView.findViewById(R.id.groupFeed_recyclerItem_pagePic);
            // These three views are looked up inside vodItem rather than the row, so they come
            // from the video item's own layout.
            playButton = vodItem.findViewById(R.id.btn_play);
            coverView = vodItem.findViewById(R.id.iv_cover);
            playerLayout = vodItem.findViewById(R.id.item_player_layout);
            containerView = itemView.findViewById(R.id.groupFeed_recyclerItemVideo_container);
            playerContainer = itemView.findViewById(R.id.group_feed_player_layout);
            // Only the container is wired here; the cover and play button get their listener in
            // bindVideoLayout.
            containerView.setOnClickListener(this);
        }

        @Override
        public void onItemClick(View v) {
            GroupFeedBean bean = (GroupFeedBean) itemView.getTag();
            if (v.getId() == R.id.groupFeed_recyclerItemVideo_container) {
            }

        }
    }

    /**
     * Holder for articles with zero or one image.
     */
    private class TypePicOneViewHolder extends PositionViewHolder {
        TextView commentView, nameView, describeView;
        DYImageView iconView, picView;

        TypePicOneViewHolder(View itemView) {
            super(itemView);
            commentView = itemView.findViewById(R.id.groupFeed_recyclerItemPicOne_comment);
            iconView = itemView.findViewById(R.id.groupFeed_recyclerItemPicOne_icon);
            picView = itemView.findViewById(R.id.groupFeed_recyclerItem_pagePic);
            nameView = itemView.findViewById(R.id.groupFeed_recyclerItemPicOne_name);
            describeView = itemView.findViewById(R.id.groupFeed_recyclerItemPicOne_pagePicDescribe);
            // The picture and the whole row share this holder as listener, and onItemClick tells
            // them apart by id.
            itemView.findViewById(R.id.groupFeed_recyclerItem_pagePic).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClick(View v) {
            int id = v.getId();
            GroupFeedBean bean = (GroupFeedBean) itemView.getTag();
            if (id == R.id.groupFeed_recyclerItemVideo_container) {
            }

            // Collects the 1080 URL of every image of the bean at the position recorded by
            // setPosition.
            List<ImageBean> imgVos = items.get(position).articleInfo.imgVos;
            String[] urls = new String[imgVos.size()];
            for (int i = 0; i < imgVos.size(); i++) {
                urls[i] = imgVos.get(i).getOss1080ImgUrl();
            }
            // The provider is called only for a tap on the picture of a post with exactly one
            // image, with index 0.
            if (id == R.id.groupFeed_recyclerItem_pagePic && imgVos.size() == 1) {
                ICommentProvider iCommentProvider = DYRouter.getInstance().navigation(ICommentProvider.class);
                if (iCommentProvider != null) {
                    iCommentProvider.requestPermissions(context, urls, 0);
                }
            }
        }
    }

    /**
     * Holder for articles with two or more images; each of the three thumbnails maps to its own
     * index in the URL array.
     */
    private class TypePicMoreViewHolder extends PositionViewHolder {
        TextView commentView, nameView, describeView, countView;
        DYImageView iconView, pic1View, pic2View, pic3View;

        TypePicMoreViewHolder(View itemView) {
            super(itemView);
            commentView = itemView.findViewById(R.id.groupFeed_recyclerItemPicMore_comment);
            nameView = itemView.findViewById(R.id.groupFeed_recyclerItemPicOne_name);
            describeView = itemView.findViewById(R.id.groupFeed_recyclerItemPicOne_pagePicDescribe);
            iconView = itemView.findViewById(R.id.groupFeed_recyclerItemPicOne_icon);
            countView = itemView.findViewById(R.id.groupFeed_recyclerItemPicMore);
            pic1View = itemView.findViewById(R.id.groupFeed_recyclerItem_pagePic);
            pic2View = itemView.findViewById(R.id.groupFeed_recyclerItemPicMore_pic2);
            pic3View = itemView.findViewById(R.id.groupFeed_recyclerItemPicMore_pic3);
            // The comment line, the three thumbnails and the whole row all route through
            // PositionViewHolder.onClick, but only thumbnail ids reach the provider call.
            commentView.setOnClickListener(this);
            itemView.findViewById(R.id.groupFeed_recyclerItem_pagePic).setOnClickListener(this);
            itemView.findViewById(R.id.groupFeed_recyclerItemPicMore_pic2).setOnClickListener(this);
            itemView.findViewById(R.id.groupFeed_recyclerItemPicMore_pic3).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClick(View v) {
            int id = v.getId();
            List<ImageBean> imgVos = items.get(position).articleInfo.imgVos;
            String[] urls = new String[imgVos.size()];
            for (int i = 0; i < imgVos.size(); i++) {
                urls[i] = imgVos.get(i).getOss1080ImgUrl();
            }
            // A tap on pic1, pic2 or pic3 passes the full URL array with index 0, 1 or 2. For
            // example, tapping the second thumbnail of a four-image post passes four URLs and 1.
            ICommentProvider iCommentProvider = DYRouter.getInstance().navigation(ICommentProvider.class);
            if (R.id.groupFeed_recyclerItem_pagePic == id) {
                if (iCommentProvider != null) {
                    iCommentProvider.requestPermissions(context, urls, 0);
                }
            } else if (R.id.groupFeed_recyclerItemPicMore_pic2 == id) {
                if (iCommentProvider != null) {
                    iCommentProvider.requestPermissions(context, urls, 1);
                }
            } else if (R.id.groupFeed_recyclerItemPicMore_pic3 == id) {
                if (iCommentProvider != null) {
                    iCommentProvider.requestPermissions(context, urls, 2);
                }
            }
        }
    }


    /**
     * Hands the video data to the VodItemView, then gives the player container, cover and player
     * layout the same itemWidth by 16:9 size. Each bind installs a new AdapterItemClickListener
     * carrying this position, which replaces the listener left from the holder's previous row.
     */
    private void bindVideoLayout(int position, TypeVideoViewHolder holder, VideoInfoBean playerData) {
        holder.vodItem.setVideoInfo(playerData);
        int height = getItemHeight();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.playerContainer.getLayoutParams();
        params.width = itemWidth;
        params.height = height;
        //bind cover
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) holder.coverView.getLayoutParams();
        coverParams.width = itemWidth;
        coverParams.height = height;
        RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) holder.playerLayout.getLayoutParams();
        playerParams.width = itemWidth;
        playerParams.height = height;
        AdapterItemClickListener clickListener = new AdapterItemClickListener(position, holder);
        holder.coverView.setOnClickListener(clickListener);
        holder.playButton.setOnClickListener(clickListener);
    }

    private int getItemHeight() {
        // The 16:9 height for itemWidth; e.g. 1032 * 9 / 16 = 580.5, which rounds to 581.
        return Math.round(itemWidth * 9 / 16F);
    }


    /**
     * Has Fresco decode the image at url as a static preview frame, passing the view's current
     * controller as the old one so it can be reused.
     */
    private void loadPreviewImage(DYImageView imageView, String url) {
        ImageDecodeOptions imageOptions = ImageDecodeOptions.newBuilder()
                .setForceStaticImage(true)
                .setDecodePreviewFrame(true)
                .build();
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setImageDecodeOptions(imageOptions)
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(imageView.getController())
                .build();
        imageView.setController(controller);
    }

}
