/*
 * Robolectric tests that drive the detail provider taken from DYRouter, read the intent it starts,
 * build that activity from the intent, and then check its views against the live data held by
 * TribeServer. The open helper runs this sequence and blocks until the post is bound and the
 * user-name view exists. setUp saves the server data as JSON text and marks the app as
 * initialised. tearDown logs out, clears the static flag and writes back the three keys the tests
 * change, so every test begins from the same seed.
 */
package com.evmeto.tribe.module.details.view;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranorex.module.group.R;
import com.evmeto.api.h5.IModuleH5Provider;
import com.evmeto.comment.views.CommentPublisherActivity;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.module.bridge.h5.DYH5Bridge;
import com.evmeto.previewimage.module_image_preview.views.ImagePreviewActivity;
import com.evmeto.sdk.share.view.DYShareDialog;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.tribe.module.details.api.DetailInfo;
import com.evmeto.tribe.module.details.api.IDetailProvider;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.waiji.tribe.server.TribeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.douyu.view.activity.webview.H5WebActivity;

import static com.evmeto.sdk.user.AccountTest.await;
import static com.evmeto.sdk.user.AccountTest.idle;
import static com.evmeto.sdk.user.AccountTest.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Post details as the app opens them: IDetailProvider from the router (as the feeds, user pages and
 * the JS bridge call it) starts the image or video page, which loads the post from the server
 * replacement and changes its recommend, collect, join and follow marks there.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * JUnit makes a new instance for each test method, so start() runs once per test. The data it
     * returns is what setUp saves.
     */
    private final TribeServer server = TribeServer.start();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched once per test instance. openDetailPageById, openDetailPageByInfo, recommend and
     * cancelRecommend all go through this provider.
     */
    private final IDetailProvider provider = DYRouter.getInstance().navigation(IDetailProvider.class);
    /**
     * JSON text of the whole server data, taken before each test. Because it is a string, later
     * in-place edits to the live arrays cannot change it.
     */
    private String seed;

    @Before
    public void setUp() {
        // Serialising gives a deep, detached copy. Holding the live JSONObject here would save
        // nothing, because the tests mutate its nested arrays in place.
        seed = JSON.toJSONString(server.data());
        // as after the launcher's start: permissions granted, app initialised
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A static flag that lives on across tests in the same JVM, so tearDown must set it back
        // to false.
        SoraActivity.sAppInitialized = true;
    }

    @After
    public void tearDown() {
        // Logging out here keeps one test's login from reaching the next test, which may expect a
        // logged-out user.
        UserKit.logout();
        SoraActivity.sAppInitialized = false;
        // Parsing again gives fresh objects, so the restored keys never share arrays with the
        // saved text or with the previous test.
        JSONObject saved = JSON.parseObject(seed);
        // Only these keys are restored: the posts with their recommendedBy and collectedBy lists,
        // group membership, and follow lists. Any other key a test changed would stay changed.
        for (String key : new String[]{"contents", "groupMembers", "follows"}) {
            server.data().put(key, saved.get(key));
        }
    }

    /**
     * Asserts that the provider started exactly the expected page class, then builds that page
     * from the same intent so its extras reach it. Nothing is returned until the post has loaded.
     */
    private <T extends ImageVideoDetailActivity> T open(Class<T> page, String contentId, String type) {
        provider.openDetailPageById(app, contentId, type);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(page, intent).setup().visible().get();
        // Both conditions are needed. The bean is set once the post arrives, and detail_user_name
        // exists only after the content layout is inflated; views read before both are true would
        // be missing or empty.
        await(() -> activity.mDetailInfoBean != null && activity.findViewById(R.id.detail_user_name) != null);
        return activity;
    }

    /**
     * Returns the live element of the server's contents array, not a copy, so assertions see the
     * server's later edits. Returns null when no post has that contentId.
     */
    private JSONObject content(String contentId) {
        for (Object o : server.data().getJSONArray("contents")) {
            if (contentId.equals(((JSONObject) o).getString("contentId"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String text(View page, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not in the tree.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * findViewsWithText matches substrings without regard to case, so each hit is checked again
     * for an exact match before it is clicked. If nothing matches, nothing is clicked.
     */
    private static void clickDialogButton(String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (label.contentEquals(((TextView) view).getText())) {
                view.performClick();
            }
        }
    }

    /** Recommend and collect ignore taps within a second of the last one. */
    private static void tap(View view) throws InterruptedException {
        // The sleep comes before the click, so two tap calls in a row are always more than one
        // second apart and neither is ignored.
        Thread.sleep(1001);
        view.performClick();
    }

    @Test
    public void aTypeOutsideImageAndVideoOpensNothing() {
        // Only "1" (image) and "2" (video) open a page in these tests, so "3" must start nothing.
        provider.openDetailPageById(app, "1001", "3");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theImagePageShowsThePostRecommendsCollectsAndOpensTheViewerTheEditorAndSharing() throws Exception {
        // After this login the server records the user as "10001", as the recommendedBy and
        // collectedBy checks show.
        passwordLogin("13800000001", "tribe-pass-1");
        ImageDetailActivity page = open(ImageDetailActivity.class, "1001", "1");
        View root = page.getWindow().getDecorView();
        assertEquals("第一张照片\n清晨的湖面", text(root, R.id.detail_msg_info));
        assertEquals("摄影部落", text(root, R.id.detail_group_name));
        assertEquals(View.GONE, root.findViewById(R.id.detail_join_group).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.detail_follow_view).getVisibility());
        // Post 1001 is seeded with one recommender, "10002" (see the logged-out test), so the
        // count reads 1 and rises to 2 after this user recommends.
        assertEquals("1人推荐", text(root, R.id.detail_msg_recommend));

        // info_3 is the recommend control; info_4 is collect.
        tap(root.findViewById(R.id.detail_image_video_info_3));
        await(() -> "已推荐".equals(text(root, R.id.detail_content_recommend_tv)));
        assertTrue(content("1001").getJSONArray("recommendedBy").contains("10001"));
        assertEquals("2人推荐", text(root, R.id.detail_msg_recommend));
        tap(root.findViewById(R.id.detail_image_video_info_3));
        await(() -> "推荐".equals(text(root, R.id.detail_content_recommend_tv)));
        assertFalse(content("1001").getJSONArray("recommendedBy").contains("10001"));
        assertEquals("1人推荐", text(root, R.id.detail_msg_recommend));
        // After the cancel, the recommender list shows only the seeded user again.
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.detail_recommend_list)).getAdapter().getItemCount());
        tap(root.findViewById(R.id.detail_image_video_info_4));
        await(() -> page.collected);
        assertTrue(content("1001").getJSONArray("collectedBy").contains("10001"));
        tap(root.findViewById(R.id.detail_image_video_info_4));
        await(() -> !page.collected);
        assertTrue(content("1001").getJSONArray("collectedBy").isEmpty());

        root.findViewById(R.id.detail_image_view).performClick();
        assertEquals(ImagePreviewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.detail_room_input_text).performClick();
        assertEquals(CommentPublisherActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // clickShare is called directly with a null view. The main looper is then drained so the
        // share dialog is actually shown before it is read.
        page.clickShare(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DYShareDialog);
    }

    @Test
    public void loggedOutRecommendAndCollectSendNothing() throws Exception {
        ImageDetailActivity page = open(ImageDetailActivity.class, "1001", "1");
        // Logged out, a recommend tap opens the RN login page rather than sending a request.
        tap(page.findViewById(R.id.detail_image_video_info_3));
        assertEquals("com.dranorex.module.home.activity.RnLoginActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        tap(page.findViewById(R.id.detail_image_video_info_4));
        // The 200 ms wait and the idle give any stray request time to reach the server, so the
        // unchanged lists below show that nothing was sent.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[\"10002\"]", content("1001").getJSONArray("recommendedBy").toJSONString());
        assertTrue(content("1001").getJSONArray("collectedBy").isEmpty());
        assertFalse(page.recommended);
    }

    @Test
    public void theVideoPagePlaysThePostAndJoinsTheGroupFollowsTheAuthorAndShares() throws Exception {
        passwordLogin("13800000001", "tribe-pass-1");
        VideoDetailActivity page = open(VideoDetailActivity.class, "1002", "2");
        View root = page.getWindow().getDecorView();
        // A duration of 3000 means the player has loaded the post's stream.
        await(() -> page.mVodPlayerPresenter.getDuration() == 3000);
        assertEquals("路上\n一段小视频", text(root, R.id.detail_msg_info));
        // Post 1002 is seeded with no recommenders, so the empty-list tip is shown.
        assertEquals("还没有人推荐，快来推荐吧", text(root, R.id.detail_recommend_tv_tip));

        // The join button hides only after the server has added the user to g2.
        root.findViewById(R.id.detail_join_group).performClick();
        await(() -> root.findViewById(R.id.detail_join_group).getVisibility() == View.GONE);
        assertTrue(server.data().getJSONObject("groupMembers").getJSONArray("g2").contains("10001"));

        root.findViewById(R.id.detail_follow_view).performClick();
        await(() -> "已关注".equals(text(root, R.id.detail_follow_view)));
        assertTrue(server.data().getJSONObject("follows").getJSONArray("10001").contains("10002"));
        // Unfollowing first shows a confirm dialog; the follow is removed only after "确定" is
        // clicked.
        root.findViewById(R.id.detail_follow_view).performClick();
        clickDialogButton("确定");
        await(() -> "关注".equals(text(root, R.id.detail_follow_view)));
        assertFalse(server.data().getJSONObject("follows").getJSONArray("10001").contains("10002"));

        root.findViewById(R.id.detail_share_icon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DYShareDialog);
    }

    @Test
    public void theVideoPageLoadsItsCoverFromTheNetworkAndStaysUp() {
        // The page is opened from a ready DetailInfo rather than by id, with its stream and cover
        // served by the test server.
        DetailInfo info = new DetailInfo();
        info.contentId = "1002";
        info.contentType = "2";
        info.vid = "v1002";
        info.streamUrl = server.url() + "/vod/sample.mp4";
        info.cover = server.url() + "/img/tribe/sample.gif";
        provider.openDetailPageByInfo(app, info);
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until Fresco has the cover in its disk cache, which shows it was actually fetched
        // over the network.
        await(() -> Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(info.cover)));
        // the app's crash handler exits about 3 s after an uncaught error
        idle(3500);
        // After the wait the page is still open and no toast was shown.
        assertFalse(page.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownPostLeavesThePageEmpty() throws Exception {
        // No post "9999" exists in the seed.
        provider.openDetailPageById(app, "9999", "1");
        ImageDetailActivity page = Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Thirty rounds of idle plus a 10 ms sleep, about 300 ms in all, give the failed load time
        // to finish before the page is checked.
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // With no post, neither the bean nor the content layout appears.
        assertNull(page.mDetailInfoBean);
        assertNull(page.findViewById(R.id.detail_user_name));
    }

    @Test
    public void theProviderRecommendsAndCancels() {
        passwordLogin("13800000001", "tribe-pass-1");
        // This is the live array, so await can poll it directly for the server's change.
        JSONArray recommendedBy = content("1002").getJSONArray("recommendedBy");
        provider.recommend("1002");
        await(() -> recommendedBy.contains("10001"));
        provider.cancelRecommend("1002");
        await(() -> !recommendedBy.contains("10001"));
    }

    @Test
    public void theJsBridgeOpensAVideoPostWithItsStream() {
        // The bridge is the object the H5 page's WebView registered under the JavaScript name
        // "DYBridge".
        DYRouter.getInstance().navigation(IModuleH5Provider.class).openWebPage(app, server.url() + "/h5/help/center");
        H5WebActivity h5 = Robolectric.buildActivity(H5WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        DYH5Bridge bridge = (DYH5Bridge) shadowOf((android.webkit.WebView) h5.findViewById(com.evmeto.module.h5.R.id.webView))
                .getJavascriptInterface("DYBridge");
        String stream = server.url() + "/vod/sample.mp4";
        // The call runs on its own thread, so the test waits for the started activity with
        // peekNextStartedActivity instead of reading it at once.
        new Thread(() -> bridge.dispatchInvocation("Router", "momentsContent", "{\"contentId\":\"1002\",\"contentType\":\"2\","
                + "\"ext\":{\"videoID\":\"v1002\",\"videoURL\":\"" + stream + "\"}}", "cb1")).start();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The ext object's videoID and videoURL are carried into the DetailInfo extra as vid and
        // streamUrl.
        DetailInfo info = (DetailInfo) intent.getSerializableExtra("video_detail_info");
        assertEquals("v1002", info.vid);
        assertEquals(stream, info.streamUrl);
    }
}
