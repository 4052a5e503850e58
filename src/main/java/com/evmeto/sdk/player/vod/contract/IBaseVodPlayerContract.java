/*
 * Pairs the two halves of the VOD player's MVP split. The view interface lists the UI commands the
 * presenter issues, and the presenter interface lists the playback, surface and full-screen
 * operations the view calls back into. The view receives its presenter through setPresenter, which
 * BaseVodPlayerPresenter calls from attachView.
 */
package com.evmeto.sdk.player.vod.contract;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.evmeto.sdk.player.vod.bean.BaseVideoBean;
import com.evmeto.sdk.player.vod.mvp.MvpView;

public interface IBaseVodPlayerContract {

    interface IBaseVodPlayerView extends MvpView {

        void onPrepared();

        /**
         * Called from the presenter's attachView so the view holds a reference back for user
         * actions.
         */
        void setPresenter(IBaseVodPlayerPresenter presenter);

        void setCover(String cover);

        void addOverlayView(View view);

        void setPlaying(boolean playing);

        void onVideoSizeChanged(int width, int height);

        void showCompletion();

        void removeOverlayView(View view);

        void setNavigationVisible(final boolean visible);

        void onRenderStart();

        void setFullScreenTransition(boolean transition);

        void onPlayStart();

        /**
         * BaseVodPlayerPresenter passes true on entering full screen, false on leaving it unless
         * locked, and the lock flag from setLocked.
         */
        void setFullScreen(boolean isSmallMode);

        void hideLoading();

        void setSeekBarEnabled(final boolean enable);

        void showControls();

        void setControlsVisible(final boolean visible);

        void showLoading();

        void showBuffering();

        void hideBuffering();

        void hideControls();

        /**
         * Receives the presenter's getAspectRatio value after each video size change.
         */
        void setAspectRatio(int aspectRatio);

        /**
         * BaseVodPlayerPresenter passes 1 after starting playback and 0 after pausing.
         */
        void setPlayUI(int status);
    }

    interface IBaseVodPlayerPresenter {

        void seekTo(int current);

        void onVideoSizeChanged(int width, int height);

        void setSurfaceTexture(SurfaceTexture surfaceTexture);

        void setSurface(Surface surface);

        /**
         * A null holder detaches the display only when no global video is active and this
         * presenter's video is the current one.
         */
        void setDisplay(SurfaceHolder holder);

        void addOverlayView(View view);

        void playVideo(BaseVideoBean videoBean);

        void setControlsVisible(boolean visible);

        void reload();

        void removeOverlayView(View view);

        int getAspectRatio();

        boolean isStarted();

        boolean isCompleted();

        boolean isPlaying();

        boolean isPrepared();

        boolean isBuffering();

        void play();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void onPlayComplete();

        void pauseIfPlaying();

        void enterFullScreen();

        void exitFullScreen();

        boolean isFullScreen();


        boolean isLocked();
    }
}
