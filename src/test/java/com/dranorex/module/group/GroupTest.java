/*
 * Robolectric tests of the group module, reached through DYRouter as IModuleGroup against the
 * TribeServer replacement. Each test starts signed out, with listeners on the join and follow
 * singletons that record events into heard. Tests sign in with passwordLogin where needed. They
 * then act through the module or its views and check the server's data JSON and the recorded
 * events. The helpers turn callbacks into awaited strings, fetch a user's posts for the feed
 * views, and lay views out so RecyclerViews create their rows.
 */
package com.dranorex.module.group;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranorex.api.group.IModuleGroup;
import com.dranorex.api.group.JoinGroupListener;
import com.dranorex.api.group.JoinGroupManger;
import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.api.group.bean.UpOwnerHomeNewsBean;
import com.dranorex.api.group.interfaces.Callback;
import com.dranorex.api.group.manager.FollowManager;
import com.dranorex.api.group.net.UpOwnerApi;
import com.dranorex.module.group.view.GroupFeedToBAdapter;
import com.dranorex.module.group.view.GroupFeedView;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.player.vod.view.VodPlayerContainer;
import com.evmeto.sdk.user.UserKit;
import com.waiji.tribe.server.TribeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.evmeto.sdk.user.AccountTest.await;
import static com.evmeto.sdk.user.AccountTest.idle;
import static com.evmeto.sdk.user.AccountTest.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Groups through the router's IModuleGroup (MGroupProvider) as the app reaches them, against the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * The instance from TribeServer.start(); its data() JSON is read to check membership and
     * follows.
     */
    private TribeServer server;
    private IModuleGroup groups;
    /**
     * Events in firing order: a join reads "join gid success", and a follow reads "follow uid
     * follow success".
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * For example, a successful join of g2 records "true g2 true" and a successful quit records
     * "false g2 true".
     */
    private final JoinGroupListener joinListener = (join, gid, success) -> heard.add(join + " " + gid + " " + success);
    private final FollowManager.IFollowListener followListener = (uid, follow, success) -> heard.add("follow " + uid + " " + follow + " " + success);

    /**
     * Logs out first so no test inherits a signed-in user. The listeners go onto singletons that
     * outlive this test object, so tearDown must remove them, or later tests would record into a
     * stale list.
     */
    @Before
    public void setUp() {
        server = TribeServer.start();
        UserKit.logout();
        groups = DYRouter.getInstance().navigation(IModuleGroup.class);
        JoinGroupManger.getInstance().addListener(joinListener);
        FollowManager.getInstance().addListener(followListener);
    }

    @After
    public void tearDown() {
        JoinGroupManger.getInstance().removeListener(joinListener);
        FollowManager.getInstance().removeListener(followListener);
        UserKit.logout();
    }

    @Test
    public void joinAndQuitChangeMembershipAndListenersHearIt() {
        // This account is user 10001, whose id the membership checks look for.
        passwordLogin("13800000001", "tribe-pass-1");
        // call returns "ok" on success or the failure code as text.
        assertEquals("ok", call(cb -> groups.joinGroup(activity(), "g2", cb)));
        assertTrue(members("g2").contains("10001"));
        assertEquals("ok", call(cb -> groups.quitGroup(activity(), "g2", cb)));
        assertFalse(members("g2").contains("10001"));
        // Join is heard before quit, and both report success.
        assertEquals("[true g2 true, false g2 true]", heard.toString());
    }

    @Test
    public void joinAndQuitFailWithoutASignedInUser() {
        Activity page = activity();
        // Signed out, the join fails with code 10000.
        assertEquals("10000", call(cb -> groups.joinGroup(page, "g1", cb)));
        // a join asks for the login screen
        assertEquals("com.dranorex.module.home.activity.RnLoginActivity",
                org.robolectric.Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10000", call(cb -> groups.quitGroup(page, "g1", cb)));
        // Failed calls notify no listener.
        assertEquals("[]", heard.toString());
    }

    @Test
    public void followAndUnfollowAUser() {
        passwordLogin("13800000001", "tribe-pass-1");
        AtomicReference<String> result = new AtomicReference<>();
        // The follow callback stores "ok" or an error code, and await blocks until it is set.
        FollowManager.getInstance().follow("10002", true, callback(result));
        await(() -> result.get() != null);
        // The follows object is keyed by the follower's uid, and each value holds the uids it
        // follows.
        assertTrue(server.data().getJSONObject("follows").getJSONArray("10001").contains("10002"));
        // Clearing the result makes the next await wait for the unfollow's own reply rather than
        // return at once.
        result.set(null);
        FollowManager.getInstance().follow("10002", false, callback(result));
        await(() -> result.get() != null);
        assertFalse(server.data().getJSONObject("follows").getJSONArray("10001").contains("10002"));
        assertEquals("[follow 10002 true true, follow 10002 false true]", heard.toString());
    }

    @Test
    public void aGridTakenOffTheScreenLeavesTheJoinManager() throws Exception {
        Activity activity = activity();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // Other tests may have left adapters in the singleton, so the count is compared relative
        // to this starting value.
        long before = feedAdapters();

        groups.bindFeedViews(parent, null, feedOf("10001"));
        assertEquals(before + 1, feedAdapters());
        parent.removeAllViews();
        assertEquals(before, feedAdapters());
    }

    /**
     * Reads JoinGroupManger's private listeners list by reflection and counts only
     * GroupFeedToBAdapter entries, so the test and follow listeners are not counted.
     */
    private static long feedAdapters() throws Exception {
        Field listeners = JoinGroupManger.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(JoinGroupManger.getInstance())).stream()
                .filter(listener -> listener instanceof GroupFeedToBAdapter).count();
    }

    @Test
    public void theHomeGridShowsTheFeedAndItsJoinButtonJoins() throws Exception {
        // This account is user 10002, whose join of g1 is checked below.
        passwordLogin("13800000002", "tribe-pass-2");
        List<GroupFeedBean> feed = feedOf("10001");
        Activity activity = activity();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);

        groups.bindFeedViews(parent, null, feed);
        RecyclerView grid = (RecyclerView) parent.getChildAt(0);
        // Without a measure and layout, the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition returns null.
        layout(grid);
        // User 10001's seed posts give three cells.
        assertEquals(3, grid.getAdapter().getItemCount());
        View video = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("湖边", ((TextView) video.findViewById(R.id.grid_title)).getText().toString());
        assertEquals("摄影部落", ((TextView) video.findViewById(R.id.grid_group_name)).getText().toString());

        video.findViewById(R.id.grid_join_layout).performClick();
        // The server change and the listener event can arrive at different times, so each is
        // awaited on its own.
        await(() -> members("g1").contains("10002"));
        await(() -> heard.contains("true g1 true"));

        // a tap on the cell (not a quick second tap) opens the post's detail page
        Thread.sleep(1001);
        video.findViewById(R.id.root_layout).performClick();
        android.content.Intent detail = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.evmeto.tribe.module.details.view.VideoDetailActivity", detail.getComponent().getClassName());
    }

    @Test
    public void theListFeedPlaysTheVideoTappedAndStopsItWhenItLeaves() {
        // A FragmentActivity is needed because listFeed adds a fragment through its support
        // fragment manager.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupFeedView list = listFeed(activity);
        // True only after listFeed dispatches the visible window state.
        assertTrue(list.getVisibleStatus());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("阿木", ((TextView) row.findViewById(R.id.groupFeed_recyclerItemVideo_name)).getText().toString());

        // Play puts a VodPlayerContainer as the last child of the row's player slot.
        row.findViewById(R.id.btn_play).performClick();
        FrameLayout slot = row.findViewById(R.id.up_owner_item_release_player_layout);
        assertTrue(slot.getChildAt(slot.getChildCount() - 1) instanceof VodPlayerContainer);

        // Scrolling 2000 px moves the row out of view, and the slot must then be emptied.
        list.scrollBy(0, 2000);
        assertEquals(0, slot.getChildCount());
    }

    @Test
    public void aTapOnTheOnePictureOfAPostOpensTheImageViewer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupFeedView list = listFeed(activity);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.groupFeed_recyclerItem_pagePic).performClick();
        assertEquals("com.evmeto.previewimage.module_image_preview.views.ImagePreviewActivity",
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDragThatComesToRestWithAVideoInViewPlaysIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupFeedView list = listFeed(activity);
        FrameLayout slot = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.up_owner_item_release_player_layout);
        // Nothing plays before the drag.
        assertEquals(0, slot.getChildCount());

        // The drag is ten moves of 5 px each, 100 ms apart, for 50 px upward in total. The up
        // event at 2000 ms makes the gesture slow enough to end at rest, and idle(10) lets the
        // settle handling run.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE, 100, 300 - i * 5, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, 100, 250, 0));
        idle(10);

        assertTrue(slot.getChildAt(slot.getChildCount() - 1) instanceof VodPlayerContainer);
    }

    /**
     * Success becomes "ok" and failure becomes its code as text, so signed-out joins read "10000".
     * The method blocks through await until either callback has fired.
     */
    private String call(java.util.function.Consumer<Callback<String>> request) {
        AtomicReference<String> result = new AtomicReference<>();
        request.accept(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                result.set("ok");
            }

            @Override
            public void onFail(int code, String msg) {
                result.set(String.valueOf(code));
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * The FollowManager counterpart of call's callback, with the same "ok" or code mapping; the
     * caller owns the reference and awaits it.
     */
    static FollowManager.Callback callback(AtomicReference<String> result) {
        return new FollowManager.Callback() {
            @Override
            public void onSuccess(String msg) {
                result.set("ok");
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                result.set(String.valueOf(errorCode));
            }
        };
    }

    /** The posts of a user page, as the user page API serves them. */
    static List<GroupFeedBean> feedOf(String uid) {
        // Requests page 0 of the user's news from the host service. A failed request throws
        // AssertionError with the server message, and each news item contributes its contentInfo
        // to the feed.
        AtomicReference<List<UpOwnerHomeNewsBean>> news = new AtomicReference<>();
        ServiceGenerator.createHostService(UpOwnerApi.class).listNews(uid, 0).subscribe(new APISubscriber<List<UpOwnerHomeNewsBean>>() {
            @Override
            public void onNext(List<UpOwnerHomeNewsBean> beans) {
                news.set(beans);
            }

            @Override
            protected void onError(int code, String msg, Throwable t) {
                throw new AssertionError(msg);
            }
        });
        await(() -> news.get() != null);
        List<GroupFeedBean> feed = new ArrayList<>();
        for (UpOwnerHomeNewsBean bean : news.get()) {
            feed.add(bean.contentInfo);
        }
        return feed;
    }

    static void layout(View view) {
        // Width is fixed at 1080. Height comes from the layout params when they give a positive
        // height, otherwise 1920; for example, params with a height of 600 give a 1080 by 600
        // layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getLayoutParams() != null && view.getLayoutParams().height > 0
                        ? view.getLayoutParams().height : 1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** User 10001's posts in the list-style feed of a shown page, as a fragment binds it. */
    private GroupFeedView listFeed(FragmentActivity activity) {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Fragment fragment = new Fragment();
        // commitNow attaches the bare fragment before binding, since the feed is bound to it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "feed").commitNow();
        View header = new View(activity);
        // The header gets a minimum height of 10 so it takes some space in the list.
        header.setMinimumHeight(10);
        groups.bindFeedViewsInFragment(parent, Collections.singletonMap(10000, header), feedOf("10001"), fragment);
        // Lets work posted while binding run before the window is shown.
        idle(10);
        // Robolectric's window reports GONE; the screen is shown as a phone would show it.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        return (GroupFeedView) parent.getChildAt(0);
    }

    private List<Object> members(String gid) {
        // Returns the group's member uids as stored in the server data, compared as strings.
        return server.data().getJSONObject("groupMembers").getJSONArray(gid);
    }

    private static Activity activity() {
        // A plain Activity taken through setup, suitable as a context and as a parent for the
        // content views.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
