/*
 * Connects a GroupFeedView to a video player. An AutoPlayVideoListManager decides which row is
 * active, and its activate and deactivate callbacks move one shared player container into or out
 * of that row and start or stop the video. The presenter is built lazily on the first activation,
 * so the lifecycle methods reach it only after that. The host must pass scroll callbacks to
 * onScrollStateChanged and onScrolled, and cover or play-button taps go through playAt. Positions
 * here are proxy-adapter positions, one above the feed index.
 */
package com.dranorex.module.group.vod;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.sdk.player.vod.bean.BaseVideoBean;
import com.evmeto.sdk.player.vod.contract.IBaseVodPlayerContract;
import com.evmeto.sdk.player.vod.presenter.BaseVodPlayerPresenter;
import com.evmeto.sdk.player.vod.utils.BackPressedUtils;
import com.evmeto.sdk.player.vod.view.VodPlayerContainer;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.bean.VideoInfoBean;
import com.dranorex.module.group.R;
import com.dranorex.module.group.view.BaseGroupAdapter;
import com.dranorex.module.group.view.GroupFeedProxyAdapter;
import com.dranorex.module.group.view.GroupFeedView;

import java.lang.ref.WeakReference;

/**
 * VOD list controller, does play and lifecycle work for the videos of a feed list.
 */
public class VodListController implements LifecycleObserver, AutoPlayVideoListManager.OnAutoPlayListener {

    /**
     * Proxy position of the row last activated, or -1 before any.
     */
    private int playingPosition = -1;
    /**
     * Set when the list moves during a drag; while it is set, scroll state changes are passed to
     * the auto-play manager.
     */
    private boolean userDragged;
    /**
     * Held weakly, so get() may return null once the activity is gone; onStop checks for that.
     */
    private WeakReference<Activity> activityRef;
    private GroupFeedView feedView;
    private GroupFeedProxyAdapter adapter;
    private AutoPlayVideoListManager autoPlayManager;
    private VideoInfoBean currentVideo;
    private BaseVodPlayerPresenter presenter;
    private VodPlayerContainer playerContainer;
    private int scrollState;


    public VodListController(Activity activity, RecyclerView view) {
        activityRef = new WeakReference<>(activity);
        // The view must be a GroupFeedView holding a GroupFeedProxyAdapter, or these casts fail.
        feedView = (GroupFeedView) view;
        adapter = (GroupFeedProxyAdapter)view.getAdapter();
        adapter.getAdapter().setOnItemClickListener(new BaseGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, RecyclerView.ViewHolder holder) {
                int id = v.getId();
                if (id == R.id.iv_cover || id == R.id.btn_play) {
                    playAt(position+1); //+1 for head view
                }
            }
        });

        autoPlayManager = new AutoPlayVideoListManager(view, this);
    }

    /**
     * Does nothing until ensurePlayer has built the presenter.
     */
    private void loadVideo(BaseVideoBean video) {
        if (null != presenter) {
            presenter.playVideo(video);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (null != presenter) {
            presenter.onCreate();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (null != presenter) {
            presenter.onStart();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (null != presenter) {
            presenter.onResume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        MasterLog.c("切换后台", "VodListController onPause");
    }

    /**
     * While the activity is still reachable, playback is stopped and the playing row is released
     * through the manager, which calls back into deactivateItem.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        MasterLog.c("切换后台", "VodListController onstop!!!");
        Activity activity = activityRef.get();
        if(activity != null) {
            if (null != presenter) {
                presenter.onStop();
            }

            stopAutoPlay();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (null != presenter) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onItemActivated(AutoPlayVideoListManager.ListItemData candidate) {
        activateItem(candidate);
    }

    @Override
    public void onItemDeactivated(AutoPlayVideoListManager.ListItemData playingItem) {
        deactivateItem(playingItem);
    }

    public void stopAutoPlay() {
        if (autoPlayManager != null) {
            autoPlayManager.stop();
        }
    }

    /**
     * Builds the presenter and the container together, once, and attaches the container's player
     * view to the presenter; later calls return the same container.
     */
    private VodPlayerContainer ensurePlayer() {
        if (presenter == null) {
            Activity activity = activityRef.get();
            presenter = new BaseVodPlayerPresenter(activity);
            playerContainer = new VodPlayerContainer(activity);
            presenter.setContainer(playerContainer);
            presenter.attachView((IBaseVodPlayerContract.IBaseVodPlayerView) playerContainer.playerView);
        }
        return playerContainer;
    }


    /**
     * Stopping first releases the current row through onItemDeactivated before the new row is
     * activated.
     */
    public void playAt(int position) {
        autoPlayManager.stop();
        autoPlayManager.startPlayAt(position);
    }

    /**
     * Returns without playing when the list is not on screen, when the row is not view type 3, or
     * when the feed has no video at pos - 1. The manager records the row as playing either way.
     */
    private void activateItem(AutoPlayVideoListManager.ListItemData candidate) {
        if (!this.feedView.getVisibleStatus()) {
            MasterLog.f("Singlee onActiveItem unvisiable");
            return;
        }
        int pos  = candidate.getPosition();
        MasterLog.f("Singlee onActiveItem position:" + pos);
        if (adapter.getItemViewType(candidate.getPosition()) != 3) { //跳过head
            MasterLog.f("Singlee onActiveItem is header, play next !");
            return;
        }
        VideoInfoBean video = adapter.getFeedVideoInfo(pos-1);//position adjust
        if (video == null) {
            return;
        }
        ensurePlayer();
        // The shared player goes into this row's player layout, which the row's layout must
        // contain.
        ViewGroup content = candidate.getView().findViewById(R.id.up_owner_item_release_player_layout);
        presenter.setParentView(content);

        View vodTitleView = LayoutInflater.from(activityRef.get()).inflate(R.layout.group_list_vod_title, null);
        TextView titleText = vodTitleView.findViewById(R.id.vod_title);
        titleText.setText(video.title);
        presenter.addOverlayView(vodTitleView);

        View horizontalVodTitle = LayoutInflater.from(activityRef.get()).inflate(R.layout.group_list_hor_vod_title, null);
        TextView title = horizontalVodTitle.findViewById(R.id.vod_title);
        ImageView backBtn = horizontalVodTitle.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPressedUtils.dispatchBackPressed(activityRef.get());
            }
        });
        title.setText(video.title);
        presenter.removeOverlayView(horizontalVodTitle); //horizontal title


        // currentVideo is kept so deactivateItem can later stop this exact video by its fid.
        playingPosition = pos;
        currentVideo = video;
        // The stream URL is played with the video's fid as vid.
        BaseVideoBean base = new BaseVideoBean();
        base.title = currentVideo.title;
        base.url = currentVideo.streamUrl;
        base.vid = currentVideo.fid;
        loadVideo(base);
        presenter.play();
    }

    /**
     * ensurePlayer builds a player here if none exists yet, so the container can always be
     * detached.
     */
    private void deactivateItem(AutoPlayVideoListManager.ListItemData playingItem) {
        if (playingItem == null || playingItem.getView() == null) return;
        int position = playingItem.getPosition();
        if (adapter.getItemViewType(position) != 3) { //跳过head
            return;
        }

        if (null != presenter && currentVideo != null) {
            presenter.stopIfCurrentVid(currentVideo.fid);
        }
        ensurePlayer().removeFromParent();
        currentVideo = null;
    }

    /**
     * Example: once onScrolled has seen movement in the dragging state, the following states, such
     * as SETTLING and then IDLE, are forwarded. On IDLE the flag is cleared and the manager picks
     * a row. Scrolls without a drag never start a new selection.
     */
    public void onScrollStateChanged(int newState) {
        scrollState = newState;
        if (userDragged) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                userDragged = false;
            }
            autoPlayManager.onScrollStateChanged(newState);
        }
    }

    /**
     * Deltas are always forwarded, so rows leaving view are released even on scrolls that will not
     * trigger a new selection.
     */
    public void onScrolled(int dx, int dy) {
        if (Math.abs(dy) > 0) {
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userDragged = true;
            }
        }
        autoPlayManager.onScrolled(dx, dy);
    }
}
