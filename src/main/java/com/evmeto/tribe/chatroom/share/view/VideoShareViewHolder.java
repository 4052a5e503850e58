/*
 * Shows a shared video by playing it inline in a player built from code, with a title row (title,
 * owner avatar, nickname) laid over the video. initViews builds the player container, the
 * presenter and the title row. bindData copies the vod fields into a BaseVideoBean and fills the
 * title row. startPlayback needs both to have run: it attaches everything into the layout's
 * share_video_play container and starts the video. skipResume, set by openDetail, makes the first
 * onResume after opening the detail page leave the player untouched.
 */
package com.evmeto.tribe.chatroom.share.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.sdk.player.vod.bean.BaseVideoBean;
import com.evmeto.sdk.player.vod.contract.IBaseVodPlayerContract;
import com.evmeto.sdk.player.vod.presenter.BaseVodPlayerPresenter;
import com.evmeto.sdk.player.vod.view.VodPlayerContainer;
import com.evmeto.tribe.chatroom.R;
import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;

public class VideoShareViewHolder extends ShareViewHolder {
    private VodPlayerContainer playerContainer;
    private BaseVodPlayerPresenter player;
    private BaseVideoBean video;
    private View titleLayout;
    private TextView titleText;
    private TextView nicknameText;
    private DYImageView avatarView;

    public VideoShareViewHolder(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_room_share_content_video;
    }

    @Override
    public void initViews(View contentView) {
        playerContainer = new VodPlayerContainer(context);
        // The cast requires the holder's context to be an Activity; any other Context throws
        // ClassCastException here.
        player = new BaseVodPlayerPresenter((Activity) context);
        player.attachView((IBaseVodPlayerContract.IBaseVodPlayerView) playerContainer.playerView);

        // The title row is inflated on its own rather than found in contentView, because
        // startPlayback hands it to the player as an overlay.
        titleLayout = LayoutInflater.from(context).inflate(R.layout.chat_room_share_title_layout, null);
        titleLayout.setBackgroundResource(R.drawable.shape_share_video_title_bg);
        titleText = titleLayout.findViewById(R.id.share_title);
        nicknameText = titleLayout.findViewById(R.id.share_nickname);
        avatarView = titleLayout.findViewById(R.id.share_avatar);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });
    }

    @Override
    public void bindData(ChatMsgShareBean shareBean) {
        // A new video bean is built on each bind; shareBean.vod and shareBean.owner are read
        // without null checks.
        video = new BaseVideoBean();
        video.vid = shareBean.vod.fid;
        video.url = shareBean.vod.url;
        video.cover = shareBean.vod.cover;
        titleText.setText(shareBean.title);
        nicknameText.setText(shareBean.owner.nick);
        DYImageLoader.getInstance().loadUrl(context, avatarView, shareBean.owner.avatar);
    }

    @Override
    public void startPlayback() {
        player.addOverlayView(titleLayout);
        player.setControlsVisible(false);
        player.setContainer(playerContainer);
        // contentView comes from bind, so calling startPlayback before bind fails with a
        // NullPointerException here.
        player.setParentView((ViewGroup) contentView.findViewById(R.id.share_video_play));
        player.playVideo(video);
        player.play();
    }

    @Override
    public void release() {
        // player is null only if initViews never ran, so release before bind does nothing.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            // skipResume is consumed once: the resume right after openDetail only clears it, and
            // later resumes call pause() when the player reports it has started.
            if (skipResume) {
                skipResume = false;
            } else if (player.isStarted()) {
                player.pause();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Acts only while the player reports it is playing.
        if (player != null && player.isPlaying()) {
            player.play();
        }
    }
}
