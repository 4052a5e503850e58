/*
 * Tests the home screen by building HomeActivity from the Intent that the launcher or the
 * IModuleHomeApi provider starts. Tab fragments are found as children of the fragment in
 * R.id.fragment_home. Fragment state is read by reflection through field, and data returns the
 * RecommendBean the recommend tab currently holds. Tests compare that bean by identity to detect a
 * reload, because a reload replaces the object. Loading is asynchronous, so tests either await a
 * condition or idle the main looper before asserting. Shared statics that a test changes (join
 * status, debug flag, chat timeout) are restored by that test, and tearDown logs out.
 */
package com.dranorex.module.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dranorex.TribeLauncherActivity;
import com.dranorex.api.group.JoinGroupManger;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.home.activity.DebugSetActivity;
import com.dranorex.module.home.activity.RnCircleActivity;
import com.dranorex.module.home.activity.RnLoginActivity;
import com.dranorex.module.home.recommend.RecommendFragment;
import com.dranorex.module.home.recommend.bean.RecommendBean;
import com.dranorex.module.home.square.SquareFragment;
import com.dranorex.module.home.view.HomeActivity;
import com.evmeto.lib.DYFlycoTabLayout.SlidingTabLayout;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.libpullupanddown.DYRefreshLayout;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.module.home.R;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.tribe.chatroom.constant.ChatRoomConfig;
import com.evmeto.tribe.module.details.api.DetailInfo;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.waiji.tribe.server.TribeServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.evmeto.sdk.user.AccountTest.await;
import static com.evmeto.sdk.user.AccountTest.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as the launcher and the home provider open it, against the server replacement;
 * its feed grid is drawn by the group module the router hands back (IModuleGroup).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() {
        // Every test may sign in, so the session is cleared so the next test starts signed out.
        UserKit.logout();
    }

    @Test
    public void theLauncherOpensHomeWithRecommendAndSquareTabs() {
        // The launcher continues to home only with these permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TribeLauncherActivity launcher = Robolectric.buildActivity(TribeLauncherActivity.class).setup().get();
        // The main looper is advanced 1100 ms before the started Intent is read, so the launcher's
        // delayed move to home has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        SlidingTabLayout tabs = home.findViewById(R.id.home_sliding_tab_layout);
        ViewPager pager = home.findViewById(R.id.home_viewpager);
        assertEquals("推荐", tabs.getTitleView(0).getText().toString());
        assertEquals("广场", tabs.getTitleView(1).getText().toString());
        // The selected tab's title is 25sp and an unselected one is 18sp; px2sp turns the pixel
        // size back into sp for the comparison.
        assertEquals(25f, px2sp(tabs.getTitleView(0)), 0.1f);

        ((android.view.View) tabs.getTitleView(1).getParent()).performClick();
        // Lets the tab click's page change be applied before the pager is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(25f, px2sp(tabs.getTitleView(1)), 0.1f);
        assertEquals(18f, px2sp(tabs.getTitleView(0)), 0.1f);
        SquareFragment square = fragment(home, SquareFragment.class);
        FrameLayout status = square.getView().findViewById(R.id.dy_status_view);
        // The square tab shows the first child of its status view.
        assertEquals(android.view.View.VISIBLE, status.getChildAt(0).getVisibility());

        // back on the recommend tab, its data is refreshed
        RecommendFragment recommend = fragment(home, RecommendFragment.class);
        await(() -> data(recommend) != null);
        RecommendBean shown = data(recommend);
        ((android.view.View) tabs.getTitleView(0).getParent()).performClick();
        // The bean is compared by identity: switching back must store a new RecommendBean, not
        // just keep the old one.
        await(() -> data(recommend) != shown);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theRecommendTabLoadsGroupsAndFeedAndPagesOn() throws Exception {
        RecommendFragment recommend = fragment(openHome(), RecommendFragment.class);
        await(() -> data(recommend) != null);

        RecommendBean data = data(recommend);
        // Two recommended groups, the first group's name and mask colour, and two posts all come
        // from the server seed.
        assertEquals(2, data.groupList.recGroupList.size());
        assertEquals("摄影部落", data.groupList.recGroupList.get(0).name);
        assertEquals("#FF81A1", data.groupList.recGroupList.get(0).bgMaskStart);
        // No chat room recommendation is returned for a signed-out viewer.
        assertNull(data.chatRecRes);
        assertEquals(2, data.contentList.size());
        assertEquals("1003", data.contentList.get(1).feedstreamId);
        RecyclerView recGroups = field(recommend, "recGroupRecyclerView");
        assertEquals(2, recGroups.getAdapter().getItemCount());

        // load more after the last post: the server has no more, so the feed ends
        DYRefreshLayout refresh = recommend.getView().findViewById(R.id.home_rec_refresh_layout);
        // The first load-more starts and returns true. The server has no further posts, so the
        // feed is marked finished, the second call returns false, and the list stays at 2.
        assertTrue(refresh.autoLoadMore());
        await(() -> refresh.getState() == RefreshState.None);
        assertFalse(refresh.autoLoadMore());
        assertEquals(2, data(recommend).contentList.size());

        // pull to refresh loads the page again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A refresh loads the page into a new bean and clears the finished state, so load-more can
        // start again.
        assertTrue(refresh.autoRefresh());
        await(() -> refresh.getState() == RefreshState.None);
        assertTrue(data(recommend) != data);
        assertTrue(refresh.autoLoadMore());
    }

    @Test
    public void aSignedInMembersHeaderShowsTheirGroupsAndChatRoomAndFollowsJoins() throws Exception {
        // Signs in as 10001, who has joined one group, so the header shows that group and its chat
        // room.
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        RecommendFragment recommend = fragment(openHome(), RecommendFragment.class);
        await(() -> data(recommend) != null);

        RecyclerView myGroups = field(recommend, "myGroupRecyclerView");
        assertEquals(1, myGroups.getAdapter().getItemCount());
        android.view.View header = field(recommend, "myGroupHeaderView");
        assertEquals("摄影部落聊天室(1)", ((TextView) header.findViewById(R.id.item_chat_room_title)).getText().toString());
        ViewFlipper flipper = field(recommend, "chatRoomFlipper");
        // The chat room preview flips through three messages.
        assertEquals(3, flipper.getChildCount());
        assertEquals("周末去湖边拍日出吗", ((TextView) flipper.getChildAt(0).findViewById(R.id.message_item_message_1)).getText().toString());
        header.findViewById(R.id.chat_room_layout).performClick();
        // The start is recorded on the application, so it is read there rather than from an
        // activity. The chat room class is compared by name.
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.evmeto.tribe.chatroom.view.ChatRoomActivity", room.getComponent().getClassName());
        assertEquals("room-g1", room.getStringExtra("chat_room_id"));

        // a join made elsewhere (a group page) reaches the header of the resumed recommend tab
        try {
            // JoinGroupManger is a singleton shared with later tests. The finally block puts g2
            // back to not joined and waits for the header to shrink to 1 again, even if the first
            // await fails.
            JoinGroupManger.getInstance().setJoinStatus("g2", true);
            await(() -> myGroups.getAdapter().getItemCount() == 2);
        } finally {
            JoinGroupManger.getInstance().setJoinStatus("g2", false);
            await(() -> myGroups.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void aMembersGridShowsTheVideosWithoutAJoinMarkOnTheirGroupAndOpensOneWithItsStream() throws Exception {
        // 10002 has joined g2 but not g1, so the join mark must show only on the g1 card.
        assertEquals("ok", passwordLogin("13800000002", "tribe-pass-2"));
        RecommendFragment recommend = fragment(openHome(), RecommendFragment.class);
        await(() -> data(recommend) != null);
        RecyclerView grid = grid(recommend);
        // after the header: 1002 of g2, which 10002 joined, and 1003 of g1
        View g2 = grid.findViewHolderForAdapterPosition(1).itemView;
        View g1 = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("路上", ((TextView) g2.findViewById(R.id.grid_title)).getText().toString());
        assertEquals("湖边", ((TextView) g1.findViewById(R.id.grid_title)).getText().toString());
        // The join mark is hidden on a card whose group the viewer has already joined.
        assertEquals(View.GONE, g2.findViewById(R.id.grid_join_layout).getVisibility());
        assertEquals(View.VISIBLE, g1.findViewById(R.id.grid_join_layout).getVisibility());

        // a tap (not a quick second one) opens the video page with the video's address
        Thread.sleep(1001);
        g2.findViewById(R.id.root_layout).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The detail Intent carries the video's stream URL: the running server's base URL followed
        // by the path of the sample video.
        assertEquals(TribeServer.start().url() + "/vod/sample.mp4",
                ((DetailInfo) detail.getSerializableExtra("video_detail_info")).streamUrl);
    }

    @Test
    public void theLaunchersHomeOpensThePublishChoiceFromItsButton() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(com.dranorex.TribeLauncherActivity.class).setup().get();
        // Two seconds of looper time lets the launcher start home before its Intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.home_publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The publish choice is a dialog fragment, found by its tag in home's fragment manager.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("PublishSelectDialog"));
    }

    @Test
    public void tapsThatLeaveHomeWhileSignedOut() throws Exception {
        HomeActivity home = openHome();
        // A signed-out avatar tap opens login instead of a profile.
        home.findViewById(R.id.home_head_image_view).performClick();
        assertEquals(RnLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        RecommendFragment recommend = fragment(home, RecommendFragment.class);
        await(() -> data(recommend) != null);
        RecyclerView recGroups = field(recommend, "recGroupRecyclerView");
        // A view holder is created and bound directly for position 1 (g2), so the list does not
        // need to be laid out.
        RecyclerView.ViewHolder holder = recGroups.getAdapter().onCreateViewHolder(recGroups, 0);
        recGroups.getAdapter().onBindViewHolder(holder, 1);

        holder.itemView.performClick();
        Intent group = shadowOf(home).getNextStartedActivity();
        assertEquals(RnCircleActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("g2", group.getStringExtra(RnCircleActivity.GID_KEY));

        // The join button, tapped while signed out, opens login instead of joining.
        holder.itemView.findViewById(R.id.item_is_join_image_view).performClick();
        assertEquals(RnLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeProviderOpensLoginAndGroupPagesAndMarksTheRecommendTabForReload() throws Exception {
        IModuleHomeApi api = DYRouter.getInstance().navigation(IModuleHomeApi.class);
        // While signed out, openHomeActivity opens login. openHomeWithTab opens the group page
        // with the gid as its extra.
        api.openHomeActivity(RuntimeEnvironment.getApplication());
        assertEquals(RnLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        api.openHomeWithTab(RuntimeEnvironment.getApplication(), "g1");
        assertEquals("g1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(RnCircleActivity.GID_KEY));

        ActivityController<HomeActivity> home = openHomeController();
        RecommendFragment recommend = fragment(home.get(), RecommendFragment.class);
        await(() -> data(recommend) != null);
        RecommendBean first = data(recommend);

        // openHome marks the recommend data as changed. The pause and resume make the tab reload,
        // which produces a new bean and clears the flag again.
        api.openHome();
        home.pause().resume();
        await(() -> data(recommend) != first);
        assertFalse(com.dranorex.module.home.base.RecDataChangeManager.getInstance().isDataChanged());
    }

    @Test
    public void inADebugBuildALongPressOnTheAvatarOpensTheDebugScreen() {
        // The debug flag is on only while home is created, and the finally block restores it even
        // if openHome throws. The long press still opens the debug screen afterwards, so the
        // choice is made during creation.
        DYEnvConfig.isDebug = true;
        DYEnvConfig.syncAliases();
        HomeActivity home;
        try {
            home = openHome();
        } finally {
            DYEnvConfig.isDebug = false;
            DYEnvConfig.syncAliases();
        }
        home.findViewById(R.id.home_head_image_view).performLongClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DebugSetActivity.class.getName(), next.getComponent().getClassName());

        DebugSetActivity debug = Robolectric.buildActivity(DebugSetActivity.class, next).setup().get();
        assertEquals("未登录", ((TextView) debug.findViewById(R.id.test_login_state)).getText().toString());
        debug.findViewById(R.id.test_im_use_default).performClick();
        // Each click toggles the stored boolean. The default passed to getBoolean is the opposite
        // of the expected value, so a missing key fails the assertion.
        assertTrue(DYKV.getDefault().getBoolean("IMUseDefaultUser", false));
        debug.findViewById(R.id.test_im_use_default).performClick();
        assertFalse(DYKV.getDefault().getBoolean("IMUseDefaultUser", true));

        // the chat room's time divider gap, in minutes
        ((EditText) debug.findViewById(R.id.chatRoomTest_modifyInterval)).setText("2");
        debug.findViewById(R.id.chatRoomTest_modifyIntervalBtn).performClick();
        // An interval of 2 minutes becomes 2 × 60 × 1000 = 120000 ms. The next line puts the
        // static back to 5 minutes for other tests.
        assertEquals(120000, ChatRoomConfig.SESSION_TIMEOUT_MS);
        ChatRoomConfig.SESSION_TIMEOUT_MS = 5 * 60 * 1000;

        // an empty room id opens the default test room, and the screen closes
        debug.findViewById(R.id.chatRoomTest_gotoChatroom).performClick();
        Intent room = shadowOf(debug).getNextStartedActivity();
        assertEquals("com.evmeto.tribe.chatroom.view.ChatRoomActivity", room.getComponent().getClassName());
        // With the room id field left empty, the default room is opened and the debug screen
        // finishes.
        assertEquals("1002001", room.getStringExtra("chat_room_id"));
        assertTrue(debug.isFinishing());
    }

    /**
     * Opens home through the provider and returns only the activity.
     */
    public static HomeActivity openHome() {
        return openHomeController().get();
    }

    /** Opens home through the provider, as the setting screen does. */
    private static ActivityController<HomeActivity> openHomeController() {
        // The provider needs an activity context to start from; the Intent it records is then
        // replayed into a real HomeActivity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DYRouter.getInstance().navigation(IModuleHomeApi.class).openHomeWithContext(caller);
        Intent next = shadowOf(caller).getNextStartedActivity();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        // Runs work that creation posted to the main looper, such as attaching the tab fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * The tabs live in the child fragment manager of the fragment in R.id.fragment_home. This
     * returns the first child of the requested type, or fails with an AssertionError naming the
     * type.
     */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        Fragment home = ((HomeActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static RecommendBean data(RecommendFragment fragment) {
        // Reads the private recommendData field. It is null until the first load completes, which
        // is why tests await it being non-null.
        return field(fragment, "recommendData");
    }

    /** The recommend tab's video grid, laid out so that its cards are bound. */
    public static RecyclerView grid(RecommendFragment recommend) {
        RecyclerView grid = field(recommend, "contentRecyclerView");
        // A 5000 px height lays out enough rows that the first few cards are bound.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 5000);
        return grid;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static float px2sp(TextView view) {
        // Dividing the pixel text size by scaledDensity gives sp; for example, 50 px at a
        // scaledDensity of 2 is 25sp.
        return view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity;
    }
}
