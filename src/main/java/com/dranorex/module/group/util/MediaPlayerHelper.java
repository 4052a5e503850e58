/*
 * Keeps one player view and one player that move between list items. The first play call creates
 * both. Later calls reset the player and detach the view from its previous item. The view is then
 * inserted into the ConstraintLayout that holds the given parent and tagged with the item's
 * position. Playback begins only when the view's surface becomes available. At that point the
 * callback sets the display, opens the stored data source and starts. The helper also offers pause
 * and resume, shows the view only while its tagged position is the first visible row, and destroys
 * the player on release.
 */
package com.dranorex.module.group.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import android.support.constraint.ConstraintLayout;

import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.sdk.player.DYMediaPlayer;
import com.evmeto.sdk.player.listener.BaseSurfaceAvailableListener;
import com.evmeto.sdk.player.listener.SimpleMediaPlayerListener;
import com.evmeto.sdk.player.widget.PlayerView2;
import com.dranorex.module.group.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerHelper {
    public static final String TAG = "MediaPlayer";
    private Context context;
    public DYMediaPlayer player;
    private PlayerView2 playerView;
    private String dataSource;

    public MediaPlayerHelper(Context context) {
        this.context = context;
    }

    public void play(String dataSource, View parent, int position, View.OnClickListener onClickListener) {
        // Stored before the view is added because the surface callback, not this method, opens the
        // video and reads this field when the surface appears.
        this.dataSource = dataSource;
        if (playerView == null) {
            createPlayer();
        } else {
            if (playerView.getParent() instanceof ViewGroup) {
                // Stops the previous item's video before the same view is moved to the new item.
                player.reset();
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
        }
        addPlayerToLayout(parent);
        // The position tag is read back as an int by updateVisibility, so it must always be an
        // Integer.
        playerView.setTag(position);
        playerView.setOnClickListener(onClickListener);
    }

    public void togglePlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else if (!player.isStopped()) {
                player.start();
            }
        }
    }

    public void updateVisibility(View parentLayout, int firstVisibleItemPosition) {
        // Acts only when the player view currently sits in the given layout; otherwise its
        // visibility is left unchanged.
        if (playerView != null && playerView.getParent() == parentLayout) {
            int position = (int) playerView.getTag();
            if (firstVisibleItemPosition == position) {
                playerView.setVisibility(View.VISIBLE);
            } else {
                playerView.setVisibility(View.GONE);
            }
        }
    }

    public void release() {
        if (player != null) {
            player.destroy();
        }
    }

    private void createPlayer() {
        playerView = new PlayerView2(context);
        playerView.setId(R.id.groupVideoPlayerView);
        playerView.setAspectRatio(1);
        playerView.setOnSurfaceAvailableListener(new BaseSurfaceAvailableListener() {
            @Override
            public void onSurfaceHolderAvailable(SurfaceHolder holder) {
                Log.d(TAG, "onSurfaceHolderCreated");
                player.setDisplay(holder);
                player.openVideo(dataSource);
                player.start();
            }

            @Override
            public void onSurfaceHolderDestroyed(SurfaceHolder holder) {
                Log.d(TAG, "onSurfaceHolderDestroyed");
                // Clears the display so the player no longer holds the surface that is being
                // destroyed.
                player.setDisplay((SurfaceHolder) null);
            }
        });
        player = new DYMediaPlayer();
        player.setListener(new SimpleMediaPlayerListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                Log.d(TAG, "onPrepared0");
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                Log.d(TAG, "onVideoSizeChanged0");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerView.setVideoSize(width, height);
                        // The aspect ratio set in createPlayer is replaced once the real video
                        // size is known.
                        playerView.setAspectRatio(0);
                    }
                });
            }

            @Override
            public void onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                Log.d(TAG, "onError0");
                //播放失败，停止播放
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reset runs on the UI thread, like the view updates, after a playback
                        // error.
                        player.reset();
                    }
                });
            }

            @Override
            public void onInfo(IMediaPlayer iMediaPlayer, int what, int arg1) {
                Log.d(TAG, "onInfo0");
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.d(TAG, "IMediaPlayer.MEDIA_INFO_BUFFERING_START");
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log.d(TAG, "IMediaPlayer.MEDIA_INFO_BUFFERING_END");
                } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    Log.d(TAG, "IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START");
                }
            }
        });
        player.setLooping(false);
    }

    private void addPlayerToLayout(View parent) {
        // The parent's current width and height are used, so the parent must already be laid out,
        // or the view is sized 0 by 0.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(parent.getWidth(), parent.getHeight());
        // The constraints name guideline and icon ids that must exist in the ConstraintLayout
        // holding the parent; a different grandparent type makes the cast below throw.
        layoutParams.startToStart = R.id.guidelineStartV;
        layoutParams.endToEnd = R.id.guidelineEndV;
        layoutParams.topToBottom = R.id.groupFeed_recyclerItemVideo_icon;
        layoutParams.topMargin  = DYDensityUtils.dip2px(12);
        ((ConstraintLayout) parent.getParent()).addView(playerView, layoutParams);
    }
}
