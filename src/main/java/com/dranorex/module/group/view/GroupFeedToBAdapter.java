/*
 * Binds feed rows that each show one video's cover (an animated GIF on some rows), counts,
 * duration, title, group name, a join button and the owner's follow label, and sends taps on a row
 * to the join, detail or group-home screens. bindVideoViewHolder writes every view from the
 * GroupFeedBean at the position and stores that bean as the row's tag. The holder's onClick reads
 * the tag back to know which item was tapped. The adapter also listens to the join and follow
 * managers and rewrites the matching beans' groupJoined and followStatus fields, which the next
 * bind turns into the join button and follow label visibility.
 */
package com.dranorex.module.group.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.sdk.player.vod.utils.TimeFormatUtils;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.tribe.lib.util.OssImageUtils;
import com.evmeto.tribe.lib.util.UIUtils;
import com.evmeto.tribe.module.details.api.DetailInfo;
import com.evmeto.tribe.module.details.api.IDetailProvider;
import com.dranorex.api.group.JoinGroupListener;
import com.dranorex.api.group.JoinGroupManger;
import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.api.group.manager.FollowManager;
import com.dranorex.api.group.view.RCRelativeLayout;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.group.R;
import com.dranorex.module.group.util.NumberFormatUtils;

import java.util.List;

public class GroupFeedToBAdapter extends BaseGroupAdapter<RecyclerView.ViewHolder, GroupFeedBean> implements DYImageLoader.OnBitmapListener, JoinGroupListener, FollowManager.IFollowListener {

    /**
     * Registers with both singleton managers so that join and follow changes for any group or user
     * reach onJoinGroupChange and onFollowState.
     */
    public GroupFeedToBAdapter(Context context, List<GroupFeedBean> items) {
        super(context, items);
        JoinGroupManger.getInstance().addListener(this);
        FollowManager.getInstance().addListener(this);
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_b_home_video_item, null);
        return new VideoViewHolder(view);
    }

    /**
     * Holders are reused, so each branch below sets visibility and text explicitly instead of
     * relying on what the inflated layout started with.
     */
    public void bindVideoViewHolder(VideoViewHolder viewHolder, final int position) {
        GroupFeedBean item = items.get(position);
        // VideoViewHolder.onClick reads this tag to find its item, so it must be refreshed on
        // every bind or a recycled row would act on the bean it showed before.
        viewHolder.rootView.setTag(item);
        if (item.videoInfo != null) {
            // The GIF cover is used only when a GIF URL exists and the position is a multiple of
            // 11 (0, 11, 22 and so on); a row at position 5 with a GIF still gets the static
            // cover. The static cover is made INVISIBLE rather than GONE, so it keeps its space in
            // the layout.
            if (item.videoInfo.coverGif != null && !TextUtils.isEmpty(item.videoInfo.coverGif.imgUrl) && position % 11 == 0) {
                viewHolder.coverView.setVisibility(View.INVISIBLE);
                DYImageLoader.getInstance()
                        .loadGif(context, viewHolder.coverGifView, OssImageUtils.addOssWebp360(item.videoInfo.coverGif.imgUrl));
                viewHolder.coverGifLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.coverView.setVisibility(View.VISIBLE);
                viewHolder.coverGifLayout.setVisibility(View.INVISIBLE);
                DYImageLoader.getInstance().loadUrl(context, viewHolder.coverView, item.videoInfo.cover.getOss360ImgUrl());
            }
            DYImageLoader.getInstance().loadBitmap(context, item.videoInfo.firstFrame, GroupFeedToBAdapter.this);
            viewHolder.playText.setText(NumberFormatUtils.formatCount(item.videoInfo.viewNum));
            viewHolder.collectText.setText(NumberFormatUtils.formatCount(item.recommendInfo.num));
            // Duration is truncated to whole seconds and then scaled by 1000: a duration of 12.7
            // becomes 12, and formatTime receives 12000.
            viewHolder.timeText.setText(TimeFormatUtils.formatTime(Double.valueOf(item.videoInfo.duration).intValue() * 1000));
            viewHolder.titleText.setText(item.videoInfo.title);
            if (item.groupInfo != null) {
                viewHolder.groupNameText.setText(item.groupInfo.name);
                // The join button shows only for groups not yet joined; onJoinGroupChange keeps
                // that flag current.
                if (item.groupInfo.isGroupJoined()) {
                    viewHolder.joinLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.joinLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // With no group the name is cleared and the join button hidden, so nothing from a
                // recycled row remains.
                viewHolder.groupNameText.setText("");
                viewHolder.joinLayout.setVisibility(View.GONE);
            }

            // The follow label shows only when followStatus is present and is neither "0" nor "2".
            // onFollowState writes "1" after a successful follow, which shows it, and "0" after an
            // unfollow, which hides it.
            if (item.ownerInfo != null && item.ownerInfo.followStatus != null
                    && !"0".equals(item.ownerInfo.followStatus) && !"2".equals(item.ownerInfo.followStatus)) {
                viewHolder.followStatusLayout.setVisibility(View.VISIBLE);
                if (item.ownerInfo != null) {
                    viewHolder.followName.setText(item.ownerInfo.nickname);
                }
            } else {
                viewHolder.followStatusLayout.setVisibility(View.GONE);
            }

        } else {
            // Without videoInfo every view is blanked or hidden, so a recycled holder shows no
            // stale video.
            viewHolder.coverView.setVisibility(View.INVISIBLE);
            viewHolder.coverGifLayout.setVisibility(View.INVISIBLE);
            viewHolder.playText.setText("");
            viewHolder.collectText.setText("");
            viewHolder.timeText.setText("");
            viewHolder.titleText.setText("");
            viewHolder.groupNameText.setText("");
            viewHolder.joinLayout.setVisibility(View.GONE);
            viewHolder.followStatusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBitmap(Bitmap bitmap) {

    }

    @Override
    public void error() {

    }

    @Override
    public void complete() {

    }

    /**
     * Only successful changes are applied, and every bean whose group has the given gid is
     * updated, since one group can appear on several rows. The beans are changed in place, and
     * rows show the new value when they are next bound.
     */
    @Override
    public void onJoinGroupChange(boolean join, String gid, boolean success) {
        if (success) {
            if (join) {
                for (GroupFeedBean feedBean : items) {
                    if (feedBean.groupInfo != null && feedBean.groupInfo.gid.equals(gid)) {
                        feedBean.groupInfo.groupJoined = "true";
                    }
                }
            } else {
                for (GroupFeedBean feedBean : items) {
                    if (feedBean.groupInfo != null && feedBean.groupInfo.gid.equals(gid)) {
                        feedBean.groupInfo.groupJoined = "false";
                    }
                }
            }
        }
    }

    /**
     * Same pattern as onJoinGroupChange, keyed on the owner's uid: every row by that owner gets
     * followStatus "1" after a successful follow and "0" after a successful unfollow, and failed
     * attempts leave the beans untouched.
     */
    @Override
    public void onFollowState(String uid, boolean follow, boolean isSuccess) {
        if (isSuccess) {
            if (follow) {
                for (GroupFeedBean feedBean : items) {
                    if (feedBean.ownerInfo != null && feedBean.ownerInfo.uid.equals(uid)) {
                        feedBean.ownerInfo.followStatus = "1";
                    }
                }
            } else {
                for (GroupFeedBean feedBean : items) {
                    if (feedBean.ownerInfo != null && feedBean.ownerInfo.uid.equals(uid)) {
                        feedBean.ownerInfo.followStatus = "0";
                    }
                }
            }
        }
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates VideoViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideoViewHolder((VideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    /**
     * Holds the views of one row and handles taps on three of them: the join button, the group
     * name and the whole row layout. The bound item is not kept in a field; it is read from
     * rootView's tag when a tap arrives.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View rootView;
        DYImageView coverView;
        TextView playText;
        TextView collectText;
        TextView timeText;
        TextView titleText;
        TextView groupNameText;
        FrameLayout joinLayout;
        View rootLayout;
        DYImageView coverGifView;
        RCRelativeLayout coverGifLayout;
        View followStatusLayout;
        TextView followName;

        public VideoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            joinLayout = itemView.findViewById(R.id.grid_join_layout);
            joinLayout.setOnClickListener(this);
            coverView = itemView.findViewById(R.id.grid_cover_view);
            playText = itemView.findViewById(R.id.grid_play_text);
            collectText = itemView.findViewById(R.id.grid_collect_text);
            timeText = itemView.findViewById(R.id.grid_time);
            titleText = itemView.findViewById(R.id.grid_title);
            groupNameText = itemView.findViewById(R.id.grid_group_name);
            groupNameText.setOnClickListener(this);
            rootLayout = itemView.findViewById(R.id.root_layout);
            rootLayout.setOnClickListener(this);
            coverGifView = itemView.findViewById(R.id.grid_cover_gif_view);
            coverGifLayout = itemView.findViewById(R.id.grid_cover_gif_layout);
            coverGifLayout.setTopLeftRadius(DYDensityUtils.dip2px(6.0F));
            coverGifLayout.setTopRightRadius(DYDensityUtils.dip2px(6.0F));
            followStatusLayout = itemView.findViewById(R.id.follow_status_layout);
            followName = itemView.findViewById(R.id.follow_name);

        }


        @Override
        public void onClick(View v) {

            // The item comes from the tag written in bindVideoViewHolder, so it matches what the
            // row currently shows.
            GroupFeedBean item = (GroupFeedBean) rootView.getTag();

            // Taps that UIUtils.isFastClick() reports are dropped before any action is taken.
            if (UIUtils.isFastClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.grid_join_layout) {
                // Joining needs a logged-in user. Otherwise the home activity is opened through
                // the router, and nothing happens if the router finds no IModuleHomeApi.
                if (UserInfoManger.getInstance().isLoggedIn()) {
                    if (item.groupInfo != null) {
                        JoinGroupManger.getInstance().setJoinStatus(item.groupInfo.gid, true);
                    }
                } else {
                    IModuleHomeApi dyRouter = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                    if (dyRouter != null) {
                        dyRouter.openHomeActivity(context);
                    }
                }
            } else if (id == R.id.root_layout) {
                // When video info is present, the detail page gets the content id and type plus
                // the video's fid, stream URL and first frame as cover; without it only the
                // content id and type are passed. With no provider the tap does nothing.
                IDetailProvider detailProvider = DYRouter.getInstance().navigation(IDetailProvider.class);
                if (detailProvider != null) {
                    if (item.videoInfo != null) {
                        DetailInfo detailInfo = new DetailInfo();
                        detailInfo.contentId = item.contentId;
                        detailInfo.contentType = item.contentType;
                        detailInfo.vid = item.videoInfo.fid;
                        detailInfo.streamUrl = item.videoInfo.streamUrl;
                        detailInfo.cover = item.videoInfo.firstFrame;
                        detailProvider.openDetailPageByInfo(v.getContext(), detailInfo);
                    } else {
                        detailProvider.openDetailPageById(v.getContext(), item.contentId, item.contentType);
                    }
                }
            } else if (id == R.id.grid_group_name) {
                // The tap is ignored when the router has no IModuleHomeApi or the item has no
                // group.
                IModuleHomeApi dyRouter = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                if (dyRouter != null && item.groupInfo != null) {
                    dyRouter.openHomeWithTab(v.getContext(), item.groupInfo.gid);
                }
            }
        }
    }

}
