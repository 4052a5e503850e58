/*
 * Plays a detail video in a VOD player placed inside detail_video_play, alongside the comment,
 * recommend and collect parts from ImageVideoDetailActivity. When launched through
 * startWithDetailInfo the player starts in onCreate from the passed DetailInfo.
 * lazyInflateVideoDetail sets it up again only when there was no DetailInfo or the loaded video's
 * fid differs, and setupPlayer releases any previous presenter first. onStop pauses a started
 * player and records that, onRestart resumes or reloads it, and onBackPressed releases it unless
 * the launch asked for a seamless switch back. onBackPressed also sets the flag that lets onStop
 * skip the pause in that seamless case.
 */
package com.evmeto.tribe.module.details.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.evmeto.api.share.IModuleShareProvider;
import com.evmeto.commentbridge.bean.CommentHandler;
import com.evmeto.commentbridge.router.ICommentProvider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.sdk.player.GlobalPlayerManager;
import com.evmeto.sdk.player.vod.bean.BaseVideoBean;
import com.evmeto.sdk.player.vod.contract.IBaseVodPlayerContract;
import com.evmeto.sdk.player.vod.presenter.BaseVodPlayerPresenter;
import com.evmeto.sdk.player.vod.utils.BackPressedUtils;
import com.evmeto.sdk.player.vod.view.VodPlayerContainer;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.tribe.module.details.api.DetailInfo;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.evmeto.tribe.module.details.view.widget.VideoBarView;
import com.evmeto.tribe.module.details.view.widget.VideoDetailView;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.bean.DetailInfoRecommendListBean;
import com.dranorex.module.group.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频详情页
 */
public class VideoDetailActivity extends ImageVideoDetailActivity {

    public static final String TAG = VideoDetailActivity.class.getSimpleName();

    /**
     * 播放器
     */
    protected BaseVodPlayerPresenter mVodPlayerPresenter;
    /**
     * The bean last handed to playVideo; onRestart replays it and compares its vid with the shared
     * player's current video.
     */
    private BaseVideoBean mNormalVideoBean;
    /**
     * Overlay with back and share buttons, recreated by each setupPlayer.
     */
    private VideoBarView mVideoBarView;
    /**
     * True only when onStop paused a started player; onRestart reads and clears it.
     */
    private boolean mPausedOnStop = false;
    /**
     * Set in onBackPressed just before the page finishes; onStop then leaves the player running
     * for a seamless switch back.
     */
    private boolean onStopCalledFromSuper = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is set up before super.onCreate: dark mode, not translucent, painted
        // black.
        DYStatusBarUtil.setStatusBarDarkMode(getWindow(), true);
        DYStatusBarUtil.setTranslucentStatus(getWindow(), false);
        DYStatusBarUtil.setStatusBarColor(this, getResources().getColor(android.R.color.black));

        super.onCreate(savedInstanceState);

        // mDetailInfo exists only for a startWithDetailInfo launch. Playback then begins right
        // away from its vid, stream url and cover, with no title, before the detail request
        // returns.
        if (mDetailInfo != null) {
            setupPlayer(mDetailInfo.vid, mDetailInfo.streamUrl, null, mDetailInfo.cover);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onStateChanged(int state) {

    }

    public void onPlayerReset() {

    }

    @Override
    protected void onStop() {
        // The pause is skipped only when all three hold: a DetailInfo launch, its
        // isSeamlessSwitchBack set, and back already pressed. A launch through start has no
        // DetailInfo, so a started player is always paused here and mPausedOnStop becomes true.
        super.onStop();

        // 无缝切回且已触发返回时，不暂停播放器
        if (mDetailInfo == null || !mDetailInfo.isSeamlessSwitchBack || !onStopCalledFromSuper) {
            /**
             * 处理播放器状态
             */
            if (mVodPlayerPresenter != null && mVodPlayerPresenter.isStarted()) {
                mVodPlayerPresenter.pause();
                mPausedOnStop = true;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        /**
         * 还原播放器
         */
        if (mVodPlayerPresenter != null) {
            // mNormalVideoBean is set together with mVodPlayerPresenter in setupPlayer, so it is
            // non-null here. When playback is neither active nor paused by onStop, the stored bean
            // is loaded again.
            // The shared player is resumed only if it still holds this page's video; another
            // page may have opened or reset it meanwhile.
            boolean resume = mPausedOnStop && GlobalPlayerManager.currentVideo != null
                    && TextUtils.equals(GlobalPlayerManager.currentVideo.vid, mNormalVideoBean.vid);
            // Cleared right away so that a later restart does not reuse a pause from an earlier
            // stop.
            mPausedOnStop = false;
            if (mVodPlayerPresenter.isPlaying() || resume) {
                mVodPlayerPresenter.play();
            } else {
                mVodPlayerPresenter.playVideo(mNormalVideoBean);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must hold detail_video_play for the player, plus the footer and bar ids the
        // base needs.
        return R.layout.detail_video_info;
    }

    @Override
    protected void bindDetail(DetailInfoBean detailInfo) {
        // A null bean leaves the stored bean, the flags and the buttons untouched.
        if (detailInfo == null) {
            return;
        }
        mDetailInfoBean = detailInfo;

        inflateDetail(detailInfo);

        // 推荐
        if (detailInfo.recommendInfo != null) {
            recommended = detailInfo.recommendInfo.isRecommended;
            // A null count redraws only the button; the count and avatar list keep what the new
            // view shows.
            updateRecommendState(detailInfo.recommendInfo.isRecommended, null);
        }
        // 收藏
        updateStoreState(detailInfo.isCollected);
    }

    private void inflateDetail(DetailInfoBean detailInfo) {
        lazyInflateVideoDetail(detailInfo);
    }

    /**
     * 延迟加载视频内容，等接口获取后再填充Fragment
     */
    public void lazyInflateVideoDetail(DetailInfoBean detailInfo) {
        MasterLog.g(TAG, "lazyInflateVideoDetail");

        if (detailInfo == null) {
            return;
        }

        // A new VideoDetailView on each call goes to the CommentHandler as the comment view;
        // updateRecommendState casts mDetailView back to VideoDetailView.
        mDetailView = new VideoDetailView(this);
        ((VideoDetailView) mDetailView).setDetailInfo(detailInfo);

        // 初始化评论
        final String modelId = detailInfo.contentId;
        // A missing owner gives an empty uid rather than null.
        final String modelUid = detailInfo.ownerInfo != null ? detailInfo.ownerInfo.uid : "";
        MasterLog.g(TAG, "newInstanceCommentFragment with modelId : " + modelId + " | modelUid : " + modelUid);

        CommentHandler.Builder commentHandler = new CommentHandler.Builder();
        commentHandler.setCommentView(mDetailView);
        ICommentProvider commentProvider = DYRouter.getInstance().navigation(ICommentProvider.class);
        if (commentProvider != null) {
            Fragment fragment = commentProvider.createFragment(modelId, modelUid, commentHandler.build());
            MasterLog.g(TAG, "add Fragment");
            // commitAllowingStateLoss lets the add proceed when the detail returns after state was
            // saved; the add can then be lost on restore.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.detail_image_video_footer, fragment)
                    .commitAllowingStateLoss();
        } else {
            MasterLog.g(TAG, "ICommentProvider is null");
        }

        if (detailInfo != null && detailInfo.videoInfo != null) {
            // A new player is set up when there was no launch DetailInfo or when its vid differs
            // from the loaded fid. For example, launched with vid A and loaded fid B, setupPlayer
            // releases the player for A and B plays with its title and first frame. With fid A,
            // the player from onCreate keeps going.
            if (mDetailInfo == null
                    // 如果mDetailInfo跟返回的videoInfo为不同vid，则播放新的视频
                    || (mDetailInfo != null && !mDetailInfo.vid.equals(detailInfo.videoInfo.fid))) {
                setupPlayer(detailInfo.videoInfo.fid, detailInfo.videoInfo.streamUrl, detailInfo.videoInfo.title, detailInfo.videoInfo.firstFrame);
            }
        }
    }

    private void setupPlayer(String vid, String streamUrl, String title, String cover) {
        // A fresh container is made per call; its playerView becomes the presenter's view, and the
        // container itself is handed to the presenter below.
        VodPlayerContainer container = new VodPlayerContainer(this);
        // The previous presenter is released before it is replaced, so a second call from
        // lazyInflateVideoDetail stops the player that onCreate started.
        if (mVodPlayerPresenter != null) {
            mVodPlayerPresenter.release();
        }
        mVodPlayerPresenter = new BaseVodPlayerPresenter(this);
        mVodPlayerPresenter.attachView((IBaseVodPlayerContract.IBaseVodPlayerView) container.playerView);
        mVodPlayerPresenter.setLocked(true);
        // Kept in mNormalVideoBean so onRestart can replay or match it; title is null when called
        // from onCreate.
        mNormalVideoBean = new BaseVideoBean();
        mNormalVideoBean.vid = vid;
        mNormalVideoBean.url = streamUrl;
        mNormalVideoBean.title = title;
        mNormalVideoBean.cover = cover;
        mVodPlayerPresenter.playVideo(mNormalVideoBean);
        mVodPlayerPresenter.setContainer(container);
        // The player is placed inside detail_video_play from the layout.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.detail_video_play);
        mVodPlayerPresenter.setParentView(viewGroup);
        mVideoBarView = new VideoBarView(this);
        mVideoBarView.setOnClickListener(new VideoBarView.OnClickListener() {
            @Override
            public void onBackClick() {
                // Back from the overlay goes through onBackPressed, so the release and the
                // seamless flag apply there too.
                onBackPressed();
            }

            @Override
            public void onShareClick() {
                IModuleShareProvider shareProvider = DYRouter.getInstance().navigation(IModuleShareProvider.class);
                if (shareProvider != null) {
                    MasterLog.g(TAG, "start share");
                    Map<String, String> params = new HashMap<>();
                    params.put("platform", "0");
                    shareProvider.share(VideoDetailActivity.this, params, JSON.toJSONString(mDetailInfoBean));
                } else {
                    MasterLog.e(TAG, "IModuleH5Provider is null");
                }
            }
        });
        mVodPlayerPresenter.addOverlayView((View) mVideoBarView);
        mVodPlayerPresenter.removeOverlayView(mVideoBarView);
    }

    @Override
    protected void updateRecommendState(boolean isChecked, String recommendCount) {
        recommended = isChecked;
        if (!isChecked) {
            // Same rules as ImageDetailActivity: a non-empty count is applied, with the user's
            // avatar inserted at position 0 when checked and taken out when not.
            DYImageLoader.getInstance().loadResource(mDetailRecommendIv.getContext(), mDetailRecommendIv, R.drawable.detail_content_recommend);
            mDetailRecommendTv.setTextColor(Color.parseColor("#FF6158"));
            mDetailRecommendTv.setText("推荐");

            if (!TextUtils.isEmpty(recommendCount)) {
                ((VideoDetailView) mDetailView).setRecommendCount(recommendCount);
                ((VideoDetailView) mDetailView).removeRecommend(UserInfoManger.getInstance().getUid());
            }
        } else {
            DYImageLoader.getInstance().loadResource(mDetailRecommendIv.getContext(), mDetailRecommendIv, R.drawable.detail_content_has_recommend);
            mDetailRecommendTv.setTextColor(Color.parseColor("#999999"));
            mDetailRecommendTv.setText("已推荐");

            if (!TextUtils.isEmpty(recommendCount)) {
                ((VideoDetailView) mDetailView).setRecommendCount(recommendCount);

                // 添加假数据
                DetailInfoRecommendListBean fakeBean = new DetailInfoRecommendListBean();
                // Built from the current user's avatar and uid; removeRecommend in the other
                // branch finds it again by that uid.
                fakeBean.avatar = UserInfoManger.getInstance().getAvatar();
                fakeBean.uid = UserInfoManger.getInstance().getUid();
                ((VideoDetailView) mDetailView).updateRecommendItem(fakeBean, 0);
            }

        }

    }

    @Override
    protected void updateStoreState(boolean isChecked) {
        // onClick reads collected to pick cancelCollect or collect.
        collected = isChecked;
        if (isChecked) {
            DYImageLoader.getInstance().loadResource(mDetailStoreIv.getContext(), mDetailStoreIv, R.drawable.detail_has_store_icon);
        } else {
            DYImageLoader.getInstance().loadResource(mDetailStoreIv.getContext(), mDetailStoreIv, R.drawable.detail_store_icon);
        }
        // Turns the button back on after onClick disabled it for a request.
        mDetailStoreView.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        // When dispatchBackPressed reports the press as handled, the page stays: no release, no
        // flag, no finish.
        if (BackPressedUtils.dispatchBackPressed(this)) {
            return;
        }

        /**
         * 释放播放器数据
         */
        if (mDetailInfo == null || !mDetailInfo.isSeamlessSwitchBack) {
            if (mVodPlayerPresenter != null) {
                mVodPlayerPresenter.release();
            }
        }

        // 标记已触发返回，供onStop判断是否暂停播放器
        onStopCalledFromSuper = true;

        super.onBackPressed();
    }

    public static void start(Context context, String contentId, String contentType) {
        // Without a DetailInfo extra the player waits until the detail request returns and
        // lazyInflateVideoDetail sets it up.
        MasterLog.g(TAG, "contentId is : " + contentId + " | contentType is : " + contentType);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("detail_content_id", contentId);
        intent.putExtra("detail_content_type", contentType);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Passes the DetailInfo as a Serializable extra, which the base onCreate reads back; the plain
     * extras carry the same id and type. The page can then start playback in onCreate and consult
     * isSeamlessSwitchBack on back and on stop.
     */
    public static void startWithDetailInfo(Context context, DetailInfo detailInfo) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("detail_content_id", detailInfo.contentId);
        intent.putExtra("detail_content_type", detailInfo.contentType);
        intent.putExtra("video_detail_info", detailInfo);

        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
