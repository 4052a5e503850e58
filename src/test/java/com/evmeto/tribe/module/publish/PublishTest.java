/*
 * Robolectric tests of publishing. The publish provider from DYRouter opens a type dialog or the
 * compose screen. Each test builds the started activity from its intent and feeds picker and
 * selector results back with receiveResult. Results are checked in the TribeServer data and the
 * DYKV draft stores. setUp starts the server, logs out and records group membership and the post
 * count. tearDown puts membership back, removes posts added at the end, and clears both draft
 * stores. The helpers find launched pages, tap rows, write image files, click dialog buttons,
 * record upload results, and serve fixed MediaStore videos.
 */
package com.evmeto.tribe.module.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranorex.api.publish.IModulePublishProvider;
import com.dranorex.module.home.recommend.RecommendFragment;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.module.rn.DYReactActivity;
import com.evmeto.module.rn.DYReactApplication;
import com.facebook.react.bridge.JavaOnlyMap;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.tribe.module.publish.activity.PublishActivity;
import com.evmeto.tribe.module.publish.activity.PublishGroupSelectActivity;
import com.evmeto.tribe.module.publish.activity.PublishPrivacyActivity;
import com.evmeto.tribe.module.publish.activity.VideoPreViewActivity;
import com.evmeto.tribe.module.publish.presenter.SelectLocationPresenter;
import com.evmeto.tribe.module.publish.ui.activity.SelectLocationActivity;
import com.evmeto.tribe.sdk.upload.UploadManager;
import com.evmeto.tribe.sdk.upload.bean.FileUploadResult;
import com.evmeto.tribe.sdk.upload.callback.UploadCallback;
import com.evmeto.tribe.module.publish.activity.VideoSelectActivity;
import com.evmeto.tribe.module.publish.bean.LocalVideoModel;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybimagepicker.image_picker.views.ImagePickerActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.dranorex.module.home.HomeTest.data;
import static com.dranorex.module.home.HomeTest.fragment;
import static com.dranorex.module.home.HomeTest.grid;
import static com.dranorex.module.home.HomeTest.openHome;
import static com.evmeto.sdk.user.AccountTest.await;
import static com.evmeto.sdk.user.AccountTest.idle;
import static com.evmeto.sdk.user.AccountTest.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing as the app reaches it: the publish provider from the router, its type dialog, the
 * compose screen and the uploads, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Started anew in setUp for each test.
     */
    private TribeServer server;
    private IModulePublishProvider provider;
    /**
     * JSON text of groupMembers, so tests can edit the live arrays without changing the saved
     * copy.
     */
    private String seededMembers;
    /**
     * Only a count is kept, because posts are appended. tearDown trims from the end back to this
     * size.
     */
    private int seededContents;

    @Before
    public void setUp() {
        server = TribeServer.start();
        UserKit.logout();
        // The provider is fetched after logout, so every test starts logged out.
        provider = DYRouter.getInstance().navigation(IModulePublishProvider.class);
        seededMembers = server.data().getJSONObject("groupMembers").toJSONString();
        seededContents = server.data().getJSONArray("contents").size();
    }

    @After
    public void tearDown() {
        UserKit.logout();
        // other areas' tests share the server: its groups and posts go back to how they were
        server.data().getJSONObject("groupMembers").putAll(JSONObject.parseObject(seededMembers));
        JSONArray contents = server.data().getJSONArray("contents");
        // Assumes the tests only append posts. Removing from the end keeps the seeded posts in
        // place.
        while (contents.size() > seededContents) {
            contents.remove(contents.size() - 1);
        }
        // Without this, a draft saved in one test would make the next test's compose screen or
        // type dialog act as if a draft existed.
        DYKV.getInstance("publish_draft_image").clear();
        DYKV.getInstance("publish_draft_video").clear();
    }

    @Test
    public void theSelectDialogNeedsALoginAndADraftOfAnotherGroupIsClearedOnlyOnConfirm() {
        // A bare FragmentActivity is enough as host. The type dialog is a DialogFragment in its
        // support fragment manager under the tag "PublishSelectDialog".
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        provider.openPublish(host);
        idle(0);
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("PublishSelectDialog");
        dialog.getView().findViewById(R.id.publish_pic).performClick();
        // Logged out, the picture choice only shows a toast. It starts nothing and leaves the
        // dialog up, so the same dialog is clicked again after login.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        dialog.getView().findViewById(R.id.publish_pic).performClick();
        idle(0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), opened.getComponent().getClassName());
        // Type 1 is pictures; the video choice passes 2.
        assertEquals(1, opened.getIntExtra(PublishActivity.PUBLISH_TYPE_KEY, 0));
        // The dialog is removed once the compose screen has been started.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("PublishSelectDialog"));

        // a video draft for g1 exists: opening the video type for g2 asks first
        DYKV draft = DYKV.getInstance("publish_draft_video");
        // The stored draft belongs to g1 and this call asks for g2. Because the groups differ,
        // choosing video asks before it opens anything.
        draft.putBooleanAlt("publish_has_draft", true);
        draft.putStringAlt("publish_draft_group_id", "g1");
        draft.putStringAlt("publish_draft_group_name", "摄影部落");
        provider.openPublishWithDraft(host, "g2", "旅行部落", false);
        idle(0);
        dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("PublishSelectDialog");
        dialog.getView().findViewById(R.id.publish_video).performClick();
        idle(0);
        // Nothing is started while the confirm dialog is showing.
        assertNull(shadowOf(host).getNextStartedActivity());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        clickButton(confirm, "继续");
        opened = shadowOf(host).getNextStartedActivity();
        assertEquals("g2", opened.getStringExtra(PublishActivity.GID_KEY));
        assertEquals(2, opened.getIntExtra(PublishActivity.PUBLISH_TYPE_KEY, 0));
        // Only after "继续" is the video draft flag cleared and the compose screen opened for g2
        // with type 2.
        assertFalse(draft.getBoolean("publish_has_draft"));
    }

    @Test
    public void composingImagesForAGroupNotYetJoinedJoinsUploadsAndPostsToTheFeed() throws Exception {
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        provider.openPublishWithType(host, 1);
        PublishActivity compose = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // its own header only, no action bar above it
        assertNull(compose.getSupportActionBar());
        // The compose screen launches the image picker itself as soon as it is created.
        Intent picker = lastForResult(compose);
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());

        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(image("a.gif"));
        picked.add(image("b.gif"));
        picked.add(image("c.gif"));
        // Three picked images come back under "extra_result_items": a, b and c.
        shadowOf(compose).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", picked));
        TextView finish = compose.findViewById(R.id.finish_button);
        idle(0);
        // long-press delete (the delete mark) drops the second image
        RecyclerView images = compose.findViewById(R.id.publish_image_rv);
        images.getChildAt(1).findViewById(R.id.publish_image_view_item_delete).performClick();

        // the user has joined no group: the group page recommends all, and g2 is picked
        JSONArray g1 = server.data().getJSONObject("groupMembers").getJSONArray("g1");
        // The live array is edited in place, so the group page is answered as if the user had
        // joined no group. The user is added back once the pick has been read.
        g1.remove("10001");
        idle(1001);
        compose.findViewById(R.id.publish_range_select_layout).performClick();
        Intent pick = lastForResult(compose);
        PublishGroupSelectActivity groups = Robolectric.buildActivity(PublishGroupSelectActivity.class, pick).setup().get();
        RecyclerView list = groups.findViewById(R.id.select_group_rv);
        // Two groups are listed, g1 and g2, and g2 is the second row.
        await(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, groups.findViewById(R.id.publish_no_group_joined_tip).getVisibility());
        // The row is chosen by a real touch down and up at its centre rather than by performClick.
        tap(list, list.getChildAt(1));
        groups.findViewById(R.id.finish_button).performClick();
        g1.add("10001");
        assertEquals("g2", shadowOf(groups).getResultIntent().getStringExtra("extra_group_id"));
        // The group page's result code and intent are handed back to the compose screen, as the
        // system would do.
        shadowOf(compose).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        // The user is not in g2, so the button text changes to the join-and-publish label.
        await(() -> "加入并发布".equals(finish.getText().toString()));

        ((EditText) compose.findViewById(R.id.publish_title_edit_text)).setText("湖边");
        ((EditText) compose.findViewById(R.id.publish_content_edit_text)).setText("傍晚的湖");
        // The title "湖边" is two characters long against a limit of 80, so the counter reads 2/80.
        assertEquals("2/80", ((TextView) compose.findViewById(R.id.publish_title_limit_text)).getText().toString());
        idle(1001);
        finish.performClick();
        // The compose screen finishes right away. The upload and the post carry on afterwards, and
        // the success toast arrives later.
        assertTrue(compose.isFinishing());
        await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray contents = server.data().getJSONArray("contents");
        // The new post is the last element because the server appends.
        JSONObject post = contents.getJSONObject(contents.size() - 1);
        assertEquals("g2", post.getString("gid"));
        assertEquals("10001", post.getString("uid"));
        JSONObject article = post.getJSONObject("articleInfo");
        assertEquals("湖边", article.getString("title"));
        JSONArray imgs = article.getJSONArray("imgVos");
        // Two images remain, a and c in their picked order, since b was deleted.
        assertEquals(2, imgs.size());
        assertTrue(imgs.getJSONObject(0).getString("imgUrl").endsWith("a.gif"));
        assertTrue(imgs.getJSONObject(1).getString("imgUrl").endsWith("c.gif"));
        // Publishing with the join label also added the user to g2.
        assertTrue(server.data().getJSONObject("groupMembers").getJSONArray("g2").contains("10001"));
    }

    @Test
    public void aVideoPostUploadsThroughOssCommitsAndIsServedFromTheFeed() throws Exception {
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        provider.openPublishForGroup(host, 2, "g1", "摄影部落", true);
        PublishActivity compose = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Intent select = lastForResult(compose);
        // A video-type compose screen launches the video selector instead of the image picker.
        assertEquals(VideoSelectActivity.class.getName(), select.getComponent().getClassName());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4");
        // 150 KiB of bytes from a Random seeded with 7, so the same content is written on every
        // run and can be compared after the upload.
        byte[] bytes = new byte[150 * 1024];
        new java.util.Random(7).nextBytes(bytes);
        java.nio.file.Files.write(file.toPath(), bytes);
        LocalVideoModel video = new LocalVideoModel();
        video.setVideoPath(file.getPath());
        shadowOf(compose).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("EXTRA_VIDEO_MODEL", video));
        ((EditText) compose.findViewById(R.id.publish_title_edit_text)).setText("路上的风");
        idle(1001);
        compose.findViewById(R.id.finish_button).performClick();
        await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray contents = server.data().getJSONArray("contents");
        JSONObject post = contents.getJSONObject(contents.size() - 1);
        assertEquals("2", post.getString("contentType"));
        String stream = post.getJSONObject("videoInfo").getString("streamUrl");
        // The stream path is relative to the server. It is fetched through server.url() and must
        // match the written file byte for byte.
        assertTrue(stream.startsWith("/uploads/"));
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(server.url() + stream).openConnection();
        try (java.io.InputStream in = get.getInputStream()) {
            assertTrue(java.util.Arrays.equals(bytes, readAll(in)));
        }

        // home's video grid draws the new post's card after the seed's two
        RecommendFragment recommend = fragment(openHome(), RecommendFragment.class);
        await(() -> data(recommend) != null);
        View card = grid(recommend).findViewHolderForAdapterPosition(3).itemView;
        assertEquals("路上的风", ((TextView) card.findViewById(R.id.grid_title)).getText().toString());
    }

    @Test
    public void aLocalVideoIsPickedAfterThePermissionIsGrantedPreviewedAndHandedBack() throws Exception {
        // The LocalVideos provider is registered under the "media" authority, which is
        // MediaStore's, so the selector's video query is answered by it.
        Robolectric.buildContentProvider(LocalVideos.class).create("media");
        android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        // Sets the GL ES version that ActivityManager reports for the device.
        gl.reqGlEsVersion = 0x20000;
        shadowOf(am).setDeviceConfigurationInfo(gl);
        Activity compose = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSelectActivity.start(compose, 100);
        Intent start = lastForResult(compose);
        VideoSelectActivity select = Robolectric.buildActivity(VideoSelectActivity.class, start).setup().get();
        String[] perms = shadowOf(select).getLastRequestedPermission().requestedPermissions;
        // The selector asks for three permissions at once when it starts.
        assertEquals(3, perms.length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // Each result is 0, which is PackageManager.PERMISSION_GRANTED, and request code 2 is
        // passed back as the selector's own callback.
        select.onRequestPermissionsResult(2, perms, new int[]{0, 0, 0});
        RecyclerView list = select.findViewById(R.id.video_list);
        // The adapter holds three items, matching the three rows LocalVideos returns.
        await(() -> list.getAdapter().getItemCount() == 3);
        idle(0);
        // 5000 ms from the newest row is five seconds, shown as 00:05.
        assertEquals("00:05", ((TextView) list.getChildAt(1).findViewById(R.id.video_duration)).getText().toString());
        list.getChildAt(1).performClick();
        Intent previewIntent = lastForResult(select);
        VideoPreViewActivity preview = Robolectric.buildActivity(VideoPreViewActivity.class, previewIntent).setup().get();
        assertEquals("00:05", ((TextView) preview.findViewById(R.id.preview_total_time)).getText().toString());
        preview.findViewById(R.id.video_preview_next).performClick();
        // The preview's result is handed back, and the selector then finishes and returns the
        // chosen video.
        shadowOf(select).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        assertTrue(select.isFinishing());
        LocalVideoModel picked = (LocalVideoModel) shadowOf(select).getResultIntent().getSerializableExtra("EXTRA_VIDEO_MODEL");
        assertEquals("/sdcard/DCIM/newest.mp4", picked.getVideoPath());
    }

    @Test
    public void thePrivacyAndLocationPagesOpenWithTheirViewAndPresenter() {
        Activity compose = Robolectric.buildActivity(Activity.class).setup().get();
        PublishPrivacyActivity.start(compose, 122);
        Intent privacy = lastForResult(compose);
        PublishPrivacyActivity page = Robolectric.buildActivity(PublishPrivacyActivity.class, privacy).setup().get();
        assertNotNull(page.findViewById(R.id.publish_privacy_select_root));

        SelectLocationActivity location = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        // The presenter is attached to its view once the activity has been set up.
        assertTrue(((SelectLocationPresenter) location.obtainPresenter()).isViewAttached());
    }

    @Test
    public void aDraftIsKeptPerTypeAndRestoredWithTheGroupsJoinState() {
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        provider.openPublishForGroup(host, 1, "g2", "旅行部落", false);
        PublishActivity compose = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Only drains the image picker the screen launches on create; its result is not needed
        // here.
        lastForResult(compose);
        ((EditText) compose.findViewById(R.id.publish_title_edit_text)).setText("草稿标题");
        // With a title entered, back asks first. "保存" saves the draft into the image store only,
        // since the type is 1.
        compose.onBackPressed();
        clickButton(ShadowDialog.getLatestDialog(), "保存");
        assertTrue(compose.isFinishing());
        assertTrue(DYKV.getInstance("publish_draft_image").getBoolean("publish_has_draft"));
        assertFalse(DYKV.getInstance("publish_draft_video").getBoolean("publish_has_draft"));

        // the image draft reopens without the picker and asks whether g2 was joined
        provider.openPublishWithType(host, 1);
        PublishActivity again = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // A reopened image draft starts no picker, so no for-result launch is found.
        assertNull(lastForResult(again));
        assertEquals("草稿标题", ((EditText) again.findViewById(R.id.publish_title_edit_text)).getText().toString());
        assertEquals("旅行部落", ((TextView) again.findViewById(R.id.publish_icon_range_group_name)).getText().toString());
        TextView finish = again.findViewById(R.id.finish_button);
        // The draft's g2 is checked again for membership, and the user is not in it, so the
        // join-and-publish label comes back.
        await(() -> "加入并发布".equals(finish.getText().toString()));

        // with nothing entered, leaving clears the draft without asking
        ((EditText) again.findViewById(R.id.publish_title_edit_text)).setText("");
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertFalse(DYKV.getInstance("publish_draft_image").getBoolean("publish_has_draft"));
    }

    @Test
    public void aPresetGroupNotJoinedIsJoinedFirstAndThePickedPlaceIsPosted() throws Exception {
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        provider.openPublishForGroup(host, 1, "g2", "旅行部落", false);
        PublishActivity compose = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(image("d.gif"));
        shadowOf(compose).receiveResult(lastForResult(compose), Activity.RESULT_OK, new Intent().putExtra("extra_result_items", picked));

        idle(1001);
        compose.findViewById(R.id.publish_location_select_layout).performClick();
        // The location pick opens an RN page. The test answers it through the JS callback
        // registered under "DYRNTribeUserCenter.Location".
        assertEquals(DYReactActivity.class.getName(), shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
        DYReactApplication.getInstance().getJsCallBackManager().get("DYRNTribeUserCenter.Location").invoke("DYRNTribeUserCenter.Location",
                JavaOnlyMap.of("showLocation", "1", "location", "西湖", "latitude", "30.25", "longitude", "120.15"));
        idle(0);
        // The callback's "location" value is shown as the place name.
        assertEquals("西湖", ((TextView) compose.findViewById(R.id.publish_location_name)).getText().toString());

        ((EditText) compose.findViewById(R.id.publish_title_edit_text)).setText("西湖边");
        idle(1001);
        compose.findViewById(R.id.finish_button).performClick();
        await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray contents = server.data().getJSONArray("contents");
        JSONObject post = contents.getJSONObject(contents.size() - 1);
        assertEquals("g2", post.getString("gid"));
        assertEquals("西湖", post.getString("geoName"));
        // Stored as longitude first, then latitude: 120.15 then 30.25.
        assertEquals("120.15,30.25", post.getString("geospatial"));
    }

    @Test
    public void uploadAndPostErrorsReachTheCallerWithTheirSourceAndCode() throws Exception {
        List<String> errors = new ArrayList<>();
        UploadCallback<FileUploadResult> callback = recorder(errors);
        // Two failures are recorded: a path with no file, then a three-byte file. Both arrive with
        // source 1, giving "1:1" and "1:1401000001".
        UploadManager.getInstance().uploadFile("/no/such/file.mp4", callback);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        UploadManager.getInstance().uploadFile(file.getPath(), callback);
        await(() -> errors.size() == 2);
        assertEquals("[1:1, 1:1401000001]", errors.toString());

        // a post by a user outside the group, or without a stored image, is refused
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        // Post count before the two requests, to show that neither added a post.
        int before = server.data().getJSONArray("contents").size();
        java.util.Map<String, Object> post = new java.util.HashMap<>();
        post.put("gid", "g2");
        post.put("contentType", "1");
        post.put("title", "t");
        // An image path that no upload stored.
        post.put("imgUrls", "/uploads/none.png");
        List<Integer> codes = new ArrayList<>();
        com.evmeto.sdk.net.ServiceGenerator.createHostService(com.evmeto.tribe.module.publish.net.PublishApi.class)
                .createContent(post).subscribe(new com.evmeto.sdk.net.callback.APISubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        codes.add(0);
                    }

                    @Override
                    protected void onError(int code, String message, Throwable t) {
                        codes.add(code);
                    }
                });
        // The same map is reused with gid g1, so the second request differs from the first only in
        // its group.
        post.put("gid", "g1");
        com.evmeto.sdk.net.ServiceGenerator.createHostService(com.evmeto.tribe.module.publish.net.PublishApi.class)
                .createContent(post).subscribe(new com.evmeto.sdk.net.callback.APISubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        codes.add(0);
                    }

                    @Override
                    protected void onError(int code, String message, Throwable t) {
                        codes.add(code);
                    }
                });
        await(() -> codes.size() == 2);
        // Both refusals come back with the same code, and no post was added.
        assertEquals("[1400000001, 1400000001]", codes.toString());
        assertEquals(before, server.data().getJSONArray("contents").size());
    }

    @Test
    public void aPictureThatCannotBeDecodedReportsTheUploadError() throws Exception {
        // as on a device, data that is no image decodes to no bitmap (each test resets this)
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        List<String> results = new ArrayList<>();
        UploadManager.getInstance().uploadImage(file.getPath(), recorder(results));
        // No await is used, because the error is recorded before uploadImage returns.
        assertEquals("[1:1]", results.toString());
    }

    @Test
    public void aDeletedVideoDoesNotComeBackWithTheSavedDraft() throws Exception {
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        provider.openPublishForGroup(host, 2, "g1", "摄影部落", true);
        PublishActivity compose = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4");
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        LocalVideoModel video = new LocalVideoModel();
        video.setVideoPath(file.getPath());
        // The three-byte file stands as the picked video; only its path matters to the compose
        // screen.
        shadowOf(compose).receiveResult(lastForResult(compose), Activity.RESULT_OK, new Intent().putExtra("EXTRA_VIDEO_MODEL", video));
        idle(0);
        // Deleting the video before saving must keep it out of the draft.
        compose.findViewById(R.id.publish_video_item_delete).performClick();
        ((EditText) compose.findViewById(R.id.publish_title_edit_text)).setText("没有视频");
        compose.onBackPressed();
        clickButton(ShadowDialog.getLatestDialog(), "保存");

        // the draft reopens with its title and the add tile, not the deleted video
        provider.openPublishWithType(host, 2);
        PublishActivity again = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle(0);
        assertEquals("没有视频", ((EditText) again.findViewById(R.id.publish_title_edit_text)).getText().toString());
        // The delete mark exists only while a video is shown, so its absence means the add tile is
        // shown instead.
        assertNull(again.findViewById(R.id.publish_video_item_delete));
    }

    /** An upload callback that records "ok" or "source:code" in the given list. */
    private static <T> UploadCallback<T> recorder(List<String> results) {
        return new UploadCallback<T>() {
            @Override
            public void onSuccess(T result) {
                results.add("ok");
            }

            @Override
            public void onError(int source, int code, String msg) {
                results.add(source + ":" + code);
            }

            @Override
            public void onProgress(float percent) {
            }
        };
    }

    /** The device's MediaStore videos: two, newest first, and one without a duration. */
    public static class LocalVideos extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{
                    "duration", "_data", "date_added", "_display_name"});
            cursor.addRow(new Object[]{5000L, "/sdcard/DCIM/newest.mp4", "1700000300", "newest.mp4"});
            cursor.addRow(new Object[]{0L, "/sdcard/DCIM/broken.mp4", "1700000200", "broken.mp4"});
            cursor.addRow(new Object[]{61000L, "/sdcard/DCIM/older.mp4", "1700000100", "older.mp4"});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads in 8 KiB chunks until read returns -1 and collects them in order. The caller closes
     * the stream.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The last activity started for a result (requestCode >= 0, not a system request), or null. */
    private static Intent lastForResult(Activity activity) {
        Intent last = null;
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            last = next.requestCode >= 0 && next.intent.getComponent() != null ? next.intent : last;
        }
        return last;
    }

    private static void tap(View parent, View child) {
        // getLeft and getTop are in the parent's coordinates, which is what the parent's
        // dispatchTouchEvent expects.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is 50 ms after the down event at the same point, which makes a click rather
        // than a move.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    private static ImageItem image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file starts with the GIF header followed by its own name, so the contents
            // differ and the upload URLs end with that name.
            out.write(("GIF89a" + name).getBytes("UTF-8"));
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        return item;
    }

    static void clickButton(Dialog dialog, String text) {
        android.view.View button = find(dialog.getWindow().getDecorView(), text);
        // The missing text is used as the failure message.
        assertNotNull(text, button);
        button.performClick();
        idle(0);
    }

    /**
     * A depth-first search in child order that returns the first TextView whose whole text equals
     * the given text. Returns null if none does.
     */
    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
