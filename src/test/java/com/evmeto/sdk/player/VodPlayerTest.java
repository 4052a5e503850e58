/*
 * Drives BaseVodPlayerPresenter and its VodPlayerContainer inside a Robolectric activity, playing
 * videos that TribeServer serves under /vod/. setUp wires the presenter to the container, to the
 * parent layout the container returns to after full screen, and to the container's player view.
 * tearDown clears the listener on the shared DYVodPlayer and releases the presenter. Tests act
 * through view clicks and presenter calls, then poll with waitFor, which advances the main looper,
 * because state and icon changes arrive through it.
 */
package com.evmeto.sdk.player;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.sdk.player.listener.SimpleMediaPlayerListener;
import com.evmeto.sdk.player.vod.DYVodPlayer;
import com.evmeto.sdk.player.vod.bean.BaseVideoBean;
import com.evmeto.sdk.player.vod.presenter.BaseVodPlayerPresenter;
import com.evmeto.sdk.player.vod.view.VodPlayerContainer;
import com.waiji.tribe.server.TribeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Play a video": the VOD presenter with its container view, over the shared DYVodPlayer, playing
 * files the server replacement hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {

    private TribeServer server;
    private VodPlayerContainer container;
    private BaseVodPlayerPresenter presenter;
    private FrameLayout parent;

    @Before
    public void setUp() {
        server = TribeServer.start();
        // setup() takes the activity through its lifecycle so that it can host views and accept
        // setContentView.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new VodPlayerContainer(activity);
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        presenter = new BaseVodPlayerPresenter(activity);
        presenter.setContainer(container);
        presenter.setParentView(parent);
        presenter.attachView(container.playerView);
    }

    @After
    public void tearDown() {
        DYVodPlayer.getInstance(PlayerType.PLAYER_VOD).setListener(null);
        presenter.release();
    }

    @Test
    public void playsPausesSeeksAndCompletesAVideo() throws Exception {
        // The wait for a 3000 ms duration shows the video has prepared; the next assert shows it
        // does not start by itself.
        presenter.playVideo(video("sample"));
        waitFor(() -> presenter.getDuration() == 3000);
        assertFalse(presenter.isPlaying());

        // A single tap starts playback, hides the cover and switches the play button to the pause
        // icon.
        container.playerView.onSingleTap(null);
        waitFor(() -> presenter.isPlaying() && presenter.isStarted()
                && container.findViewById(R.id.vod_cover).getVisibility() == View.GONE);
        assertEquals(R.drawable.vod_pause, iconOf(R.id.vod_player_image_view));

        // a tap on the play button pauses a playing video and plays a paused one
        container.findViewById(R.id.vod_player_image_view).performClick();
        waitFor(() -> !presenter.isStarted());
        assertFalse(presenter.isPlaying());
        assertEquals(R.drawable.vod_play, iconOf(R.id.vod_player_image_view));

        AtomicBoolean sought = new AtomicBoolean();
        // The listener goes on the shared player, which is why tearDown clears it.
        DYVodPlayer.getInstance(PlayerType.PLAYER_VOD).setListener(new SimpleMediaPlayerListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                sought.set(true);
            }
        });
        // The position is read only after onSeekComplete, so the check sees the settled seek.
        presenter.seekTo(2500);
        waitFor(sought::get);
        assertEquals(2500, presenter.getCurrentPosition());

        // This click resumes playback, and isPlaying is already true without idling.
        container.findViewById(R.id.vod_player_image_view).performClick();
        assertTrue(presenter.isPlaying());
        // a seek while playing goes on playing
        presenter.seekTo(2000);
        // the completion reaches the view through the main looper
        waitFor(() -> presenter.isCompleted() && iconOf(R.id.vod_player_image_view) == R.drawable.vod_reload);
        // On completion the position rests at the full 3000 ms and the button offers reload.
        assertEquals(3000, presenter.getCurrentPosition());
    }

    @Test
    public void aMissingVideoShowsTheErrorAndReloadOpensItOnceItIsThere() throws Exception {
        // The server has no "later" entry yet, so loading fails and the container adds the reload
        // view.
        presenter.playVideo(video("later"));
        waitFor(() -> container.findViewById(R.id.dy_player_load_fail_reload) != null);
        assertFalse(presenter.isPrepared() || presenter.isPlaying());

        JSONObject later = new JSONObject();
        later.put("duration_ms", 2000);
        later.put("width", 320);
        later.put("height", 180);
        // Once the entry exists the URL resolves, and the reload prepares the video with the given
        // 2000 ms duration.
        server.data().getJSONObject("videos").put("later", later);
        container.findViewById(R.id.dy_player_load_fail_reload).performClick();
        waitFor(() -> presenter.getDuration() == 2000);
        // the error view goes once the video prepares
        waitFor(() -> !container.findViewById(R.id.dy_player_load_fail_reload).isShown());
        // Removes the entry, so "later" is missing again for any other use of the same server
        // data.
        server.data().getJSONObject("videos").remove("later");
    }

    @Test
    public void theFullScreenButtonMovesThePlayerIntoTheContentAndBackLeavesIt() {
        // Full screen moves the container into the activity's content frame. Back then returns it
        // to parent and returns true to show the press was used.
        container.findViewById(R.id.vod_fullscreen_button).performClick();
        assertTrue(presenter.isFullScreen());
        assertEquals(android.R.id.content, ((View) container.getParent()).getId());
        assertEquals(R.drawable.vod_exit_fullscreen, iconOf(R.id.vod_fullscreen_button));

        assertTrue(presenter.onBackPressed());
        assertFalse(presenter.isFullScreen());
        assertEquals(parent, container.getParent());
        assertEquals(R.drawable.vod_enter_fullscreen, iconOf(R.id.vod_fullscreen_button));
    }

    @Test
    public void vrModeRendersOnTheVrViewAndSwitchingBackEndsIt() {
        // VR mode is a global flag that PlayerView2 reads when it is built; with the flag on, the
        // view renders through GLSurfaceVRVideoView. The finally turns the flag off even if the
        // assert fails.
        com.evmeto.sdk.vr.VrMgrKt.setVrMode(true);
        com.evmeto.sdk.player.widget.PlayerView2 view;
        try {
            view = new com.evmeto.sdk.player.widget.PlayerView2(parent.getContext());
            assertTrue(view.getVideoView() instanceof com.evmeto.sdk.player.widget.GLSurfaceVRVideoView);
        } finally {
            com.evmeto.sdk.vr.VrMgrKt.setVrMode(false);
        }
        // Turned on again so that switchRenderType2 has a VR mode to end. Switching to surface
        // rendering clears the flag and replaces the VR view.
        com.evmeto.sdk.vr.VrMgrKt.setVrMode(true);
        assertTrue(view.switchRenderType2(com.evmeto.sdk.player.widget.PlayerView2.TYPE_SURFACE));
        assertFalse(com.evmeto.sdk.vr.VrMgrKt.isVrMode());
        assertFalse(view.getVideoView() instanceof com.evmeto.sdk.player.widget.GLSurfaceVRVideoView);
    }

    /**
     * Points the bean at the server's /vod/<name>.mp4 path, using the name as the video id too.
     */
    private BaseVideoBean video(String name) {
        BaseVideoBean bean = new BaseVideoBean();
        bean.vid = name;
        bean.url = server.url() + "/vod/" + name + ".mp4";
        return bean;
    }

    /**
     * Reads which drawable resource the ImageView was last given, through Robolectric's shadow.
     */
    private int iconOf(int id) {
        ImageView view = container.findViewById(id);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks the condition first and fails once 10 s have passed. Otherwise it advances the
     * looper's clock 10 ms and sleeps 10 ms of real time, so work on other threads can move on.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
