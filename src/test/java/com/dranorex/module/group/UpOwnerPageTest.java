/*
 * Drives the user page and the likes list in Robolectric against a TribeServer, opening each
 * screen as a caller would. A test asks the router for IModuleGroup, calls openGroupDetail or
 * openGroupList on a throwaway Activity, and builds the target activity from the Intent that call
 * recorded. openPage waits until the page's content list holds four items before a test looks at
 * it. text falls back to the first row of that list when a view is not found directly in the
 * activity. Tests read and edit server.data() directly to seed content or check follows, so a test
 * that removes a seeded follow adds it back. setUp and tearDown log out and set or clear the
 * static SoraActivity.sAppInitialized flag, so each test starts signed out.
 */
package com.dranorex.module.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalroro.tribe.group.like.view.LikeAndRecommendActivity;
import com.dranorex.api.group.IModuleGroup;
import com.dranorex.api.group.bean.UpOwnerHomeNewsBean;
import com.dranorex.module.group.upowner.adapter.UpOwnerAdapter;
import com.dranorex.module.group.upowner.view.activity.UpOwnerPageActivity;
import com.dranorex.module.msgcenter.chat.ChatActivity;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYPermissionUtils;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.sdk.user.UserKit;
import com.waiji.tribe.server.TribeServer;

import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.evmeto.sdk.user.AccountTest.await;
import static com.evmeto.sdk.user.AccountTest.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user page and the likes list, opened through the router's IModuleGroup as the app opens
 * them, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class UpOwnerPageTest {

    /**
     * Handle to the server replacement; its data() store is live JSON that tests seed before
     * opening a screen and inspect after an action.
     */
    private TribeServer server;
    /**
     * The group module as the router hands it back; every screen here is reached through its open
     * methods rather than through a hand-built Intent.
     */
    private IModuleGroup groups;

    @Before
    public void setUp() {
        server = TribeServer.start();
        // Clears any session left by an earlier test; tests that need a viewer log in themselves,
        // and the rest run signed out.
        UserKit.logout();
        groups = DYRouter.getInstance().navigation(IModuleGroup.class);
        // as after the launcher's start: permissions granted, the app initialised
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DYPermissionUtils.REQUIRED_PERMISSIONS);
        SoraActivity.sAppInitialized = true;
    }

    @After
    public void tearDown() {
        // The flag is static and outlives this test instance, so it is reset here or later tests
        // would see an initialised app.
        SoraActivity.sAppInitialized = false;
        UserKit.logout();
    }

    @Test
    public void theUserPageShowsTheProfileAndFeedAndFiltersIt() throws Exception {
        // The viewer is 10002 visiting 10001. The follow label below relies on the seeded follows
        // list for 10002 containing 10001, which the unfollow test also checks.
        passwordLogin("13800000002", "tribe-pass-2");
        UpOwnerPageActivity page = openPage("10001");

        assertEquals("阿木", text(page, R.id.up_owner_nickname));
        assertEquals("北京", text(page, R.id.up_owner_description));
        // Fan and group counts come straight from the server's seed for 10001.
        assertEquals("1", text(page, R.id.fans_count));
        assertEquals("1", text(page, R.id.group_count));
        assertEquals("已关注", text(page, R.id.float_follow_button));

        // The filter popup is held in the private field screenPopup, and is read by reflection
        // because its content view is not part of the activity's view tree.
        page.findViewById(R.id.feed_up_owner_screen).performClick();
        Field popup = UpOwnerPageActivity.class.getDeclaredField("screenPopup");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(page)).getContentView().findViewById(R.id.item_up_owner_screen_release).performClick();
        RecyclerView content = page.findViewById(R.id.up_owner_content);
        // Picking the release filter reloads the list asynchronously, so the test waits for the
        // filtered count of 3 instead of the 4 that openPage saw.
        await(() -> content.getAdapter().getItemCount() == 3);
        // The filter button's label switches to the option just chosen.
        assertEquals("发布", text(page, R.id.feed_up_owner_screen));
    }

    @Test
    public void unfollowingOnTheUserPageAsksFirstThenUnfollows() {
        passwordLogin("13800000002", "tribe-pass-2");
        UpOwnerPageActivity page = openPage("10001");

        // Tapping while following opens a confirmation dialog rather than unfollowing. The next
        // assertion shows the follow is still on the server at this point.
        page.findViewById(R.id.float_follow_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(server.data().getJSONObject("follows").getJSONArray("10002").contains("10001"));
        // The dialog's buttons are found by their label, searching depth-first through its decor
        // view.
        click(confirm.getWindow().getDecorView(), "确定");

        // The server record and the button label change asynchronously and independently, so each
        // one is awaited.
        await(() -> !server.data().getJSONObject("follows").getJSONArray("10002").contains("10001"));
        await(() -> "关注".equals(text(page, R.id.float_follow_button)));
        server.data().getJSONObject("follows").getJSONArray("10002").add("10001"); // the seed again, for the other tests
    }

    @Test
    public void sendMessageOpensTheChatWithTheUser() {
        passwordLogin("13800000002", "tribe-pass-2");
        UpOwnerPageActivity page = openPage("10001");

        page.findViewById(R.id.send_message).performClick();
        // Only the recorded start is checked; no ChatActivity is actually created.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void theLikesListShowsWhoRecommendedMyPostsAndOpensTheirPage() {
        // Signs in as 10001, the author whose posts were recommended, so the likes list has rows
        // to show.
        passwordLogin("13800000001", "tribe-pass-1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // openGroupList leads to the likes screen; the test builds LikeAndRecommendActivity from
        // the Intent it starts.
        groups.openGroupList(caller);
        Intent opened = shadowOf(caller).getNextStartedActivity();
        LikeAndRecommendActivity likes = Robolectric.buildActivity(LikeAndRecommendActivity.class, opened).setup().get();
        RecyclerView list = likes.findViewById(R.id.like_and_recommend_list);
        await(() -> list.getAdapter().getItemCount() == 2);
        // Without an explicit measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("小鹿", ((TextView) row.findViewById(R.id.like_and_recommend_name)).getText().toString());
        assertEquals("第一张照片", ((TextView) row.findViewById(R.id.like_recommend_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.like_and_recommend_relationship_fans_text).getVisibility());

        // Tapping the avatar opens the page of the user who recommended the post, with their uid
        // under USER_ID_KEY.
        row.findViewById(R.id.like_and_recommend_head_image).performClick();
        Intent page = shadowOf(likes).getNextStartedActivity();
        assertEquals(UpOwnerPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("10002", page.getStringExtra(UpOwnerPageActivity.USER_ID_KEY));
    }

    @Test
    public void aRecommendOfATextOnlyPostDoesNotHideTheOtherLikes() {
        // Puts a text-only post (contentType 1, empty imgVos) recommended by 10002 at the head of
        // the feed. The list must still reach its two rows rather than stopping at this post.
        server.data().getJSONArray("contents").add(0, JSONObject.parseObject("{\"contentId\":\"1009\",\"uid\":\"10001\",\"gid\":\"g1\","
                + "\"status\":\"1\",\"ctime\":\"1700000600\",\"contentType\":\"1\",\"recommendedBy\":[\"10002\"],"
                + "\"articleInfo\":{\"title\":\"只有文字\",\"imgVos\":[]}}"));
        passwordLogin("13800000001", "tribe-pass-1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        groups.openGroupList(caller);
        LikeAndRecommendActivity likes = Robolectric.buildActivity(LikeAndRecommendActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = likes.findViewById(R.id.like_and_recommend_list);
        await(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theUserPageShowsATextOnlyPost() {
        // Adds the same text-only post without a recommendation to 10001's feed. The page is
        // opened by hand, without openPage, because openPage waits for exactly 4 items and the
        // extra post makes 5.
        server.data().getJSONArray("contents").add(0, JSONObject.parseObject("{\"contentId\":\"1009\",\"uid\":\"10001\",\"gid\":\"g1\","
                + "\"status\":\"1\",\"ctime\":\"1700000600\",\"contentType\":\"1\",\"articleInfo\":{\"title\":\"只有文字\",\"imgVos\":[]}}"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        groups.openGroupDetail(caller, "10001");
        UpOwnerPageActivity page = Robolectric.buildActivity(UpOwnerPageActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView content = page.findViewById(R.id.up_owner_content);
        await(() -> content.getAdapter() != null && content.getAdapter().getItemCount() == 5);
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        // More than one laid-out child shows that rows after the text-only post were still bound.
        assertTrue(content.getChildCount() > 1);
    }

    @Test
    public void theOwnerManagesTheirPageAndALoggedOutViewerIsAskedToLogIn() {
        // Signed out: the label reads as not following, and a tap shows a toast instead of calling
        // the server. The follows entry for 10001 is accepted as either absent or empty.
        UpOwnerPageActivity visited = openPage("10001");
        assertEquals("关注", text(visited, R.id.float_follow_button));
        visited.findViewById(R.id.float_follow_button).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(server.data().getJSONObject("follows").getJSONArray("10001") == null
                || server.data().getJSONObject("follows").getJSONArray("10001").isEmpty());

        // The same page opened by its owner hides the follow button and shows the manage control.
        passwordLogin("13800000001", "tribe-pass-1");
        UpOwnerPageActivity own = openPage("10001");
        assertEquals(View.GONE, own.findViewById(R.id.float_follow_button).getVisibility());
        assertEquals("我的动态", text(own, R.id.feed_up_owner_dynamic));
        assertEquals(View.VISIBLE, own.findViewById(R.id.up_owner_manage_content).getVisibility());
    }

    @Test
    public void aUserPageThatFailsToLoadShowsTheErrorState() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // 99999 is not a seeded user, so the load fails. The toast shows the server's message and
        // code joined by a vertical bar.
        groups.openGroupDetail(caller, "99999");
        UpOwnerPageActivity page = Robolectric.buildActivity(UpOwnerPageActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The failure arrives asynchronously, so the test waits for any toast before checking its
        // text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("用户不存在|1400000001", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.up_owner_status_view).getVisibility());
    }

    /**
     * Opens a user page through the group module and waits for its seeded content. It asserts the
     * load did not close the activity.
     */
    private UpOwnerPageActivity openPage(String uid) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        groups.openGroupDetail(caller, uid);
        Intent opened = shadowOf(caller).getNextStartedActivity();
        UpOwnerPageActivity page = Robolectric.buildActivity(UpOwnerPageActivity.class, opened).setup().get();
        RecyclerView content = page.findViewById(R.id.up_owner_content);
        // The adapter stays null until the first load completes, so the count check is guarded; 4
        // is the item count of the seeded page.
        await(() -> content.getAdapter() != null && content.getAdapter().getItemCount() == 4);
        assertFalse(page.isFinishing());
        return page;
    }

    /**
     * Returns a TextView's text. If the id is not found directly in the activity, it looks inside
     * the first row of up_owner_content. That row must already be laid out, otherwise
     * findViewByPosition returns null and this throws.
     */
    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            RecyclerView content = activity.findViewById(R.id.up_owner_content);
            view = content.getLayoutManager().findViewByPosition(0).findViewById(id);
        }
        return ((TextView) view).getText().toString();
    }

    /**
     * Depth-first search from view for a TextView whose text equals label. It clicks the first
     * match and returns true, or returns false if nothing matches.
     */
    private static boolean click(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aFollowEntryWithoutContentKeepsTheLaterPosts() {
        // Two news entries: a userEvent 4 entry with no contentInfo, then a userEvent 1 post.
        // buildItemsFromNews must skip the empty entry and still return the later post, giving one
        // item.
        List<UpOwnerHomeNewsBean> news = JSON.parseArray("[{\"userEvent\":\"4\",\"timestamp\":\"1700000000\"},"
                + "{\"userEvent\":\"1\",\"timestamp\":\"1700000000\",\"contentInfo\":{\"contentId\":\"1\",\"contentType\":\"1\","
                + "\"articleInfo\":{\"title\":\"t\"},\"recommendInfo\":{\"num\":\"0\"},\"groupInfo\":{\"gid\":\"g1\",\"name\":\"n\"}}}]",
                UpOwnerHomeNewsBean.class);
        assertEquals(1, UpOwnerAdapter.buildItemsFromNews(news).size());
    }
}
