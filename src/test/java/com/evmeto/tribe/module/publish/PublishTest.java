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
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.tribe.module.publish.activity.PublishActivity;
import com.evmeto.tribe.module.publish.activity.PublishGroupSelectActivity;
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

    private TribeServer server;
    private IModulePublishProvider provider;

    @Before
    public void setUp() {
        server = TribeServer.start();
        UserKit.logout();
        provider = DYRouter.getInstance().navigation(IModulePublishProvider.class);
    }

    @After
    public void tearDown() {
        UserKit.logout();
        DYKV.getInstance("publish_draft_image").clear();
        DYKV.getInstance("publish_draft_video").clear();
    }

    @Test
    public void theSelectDialogNeedsALoginAndADraftOfAnotherGroupIsClearedOnlyOnConfirm() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        provider.openPublish(host);
        idle(0);
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("PublishSelectDialog");
        dialog.getView().findViewById(R.id.publish_pic).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        dialog.getView().findViewById(R.id.publish_pic).performClick();
        idle(0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra(PublishActivity.PUBLISH_TYPE_KEY, 0));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("PublishSelectDialog"));

        // a video draft for g1 exists: opening the video type for g2 asks first
        DYKV draft = DYKV.getInstance("publish_draft_video");
        draft.putBooleanAlt("publish_has_draft", true);
        draft.putStringAlt("publish_draft_group_id", "g1");
        draft.putStringAlt("publish_draft_group_name", "摄影部落");
        provider.openPublishWithDraft(host, "g2", "旅行部落", false);
        idle(0);
        dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("PublishSelectDialog");
        dialog.getView().findViewById(R.id.publish_video).performClick();
        idle(0);
        assertNull(shadowOf(host).getNextStartedActivity());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        clickButton(confirm, "继续");
        opened = shadowOf(host).getNextStartedActivity();
        assertEquals("g2", opened.getStringExtra(PublishActivity.GID_KEY));
        assertEquals(2, opened.getIntExtra(PublishActivity.PUBLISH_TYPE_KEY, 0));
        assertFalse(draft.getBoolean("publish_has_draft"));
    }

    @Test
    public void composingImagesForAGroupNotYetJoinedJoinsUploadsAndPostsToTheFeed() throws Exception {
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        provider.openPublishWithType(host, 1);
        PublishActivity compose = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Intent picker = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());

        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(image("a.gif"));
        picked.add(image("b.gif"));
        picked.add(image("c.gif"));
        shadowOf(compose).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", picked));
        TextView finish = compose.findViewById(R.id.finish_button);
        idle(0);
        // long-press delete (the delete mark) drops the second image
        RecyclerView images = compose.findViewById(R.id.publish_image_rv);
        images.getChildAt(1).findViewById(R.id.publish_image_view_item_delete).performClick();

        // the user has joined no group: the group page recommends all, and g2 is picked
        JSONArray g1 = server.data().getJSONObject("groupMembers").getJSONArray("g1");
        g1.remove("10001");
        idle(1001);
        compose.findViewById(R.id.publish_range_select_layout).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        PublishGroupSelectActivity groups = Robolectric.buildActivity(PublishGroupSelectActivity.class, pick).setup().get();
        RecyclerView list = groups.findViewById(R.id.select_group_rv);
        await(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, groups.findViewById(R.id.publish_no_group_joined_tip).getVisibility());
        tap(list, list.getChildAt(1));
        groups.findViewById(R.id.finish_button).performClick();
        g1.add("10001");
        assertEquals("g2", shadowOf(groups).getResultIntent().getStringExtra("extra_group_id"));
        shadowOf(compose).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        await(() -> "加入并发布".equals(finish.getText().toString()));

        ((EditText) compose.findViewById(R.id.publish_title_edit_text)).setText("湖边");
        ((EditText) compose.findViewById(R.id.publish_content_edit_text)).setText("傍晚的湖");
        assertEquals("2/80", ((TextView) compose.findViewById(R.id.publish_title_limit_text)).getText().toString());
        idle(1001);
        finish.performClick();
        assertTrue(compose.isFinishing());
        await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray contents = server.data().getJSONArray("contents");
        JSONObject post = contents.getJSONObject(contents.size() - 1);
        assertEquals("g2", post.getString("gid"));
        assertEquals("10001", post.getString("uid"));
        JSONObject article = post.getJSONObject("articleInfo");
        assertEquals("湖边", article.getString("title"));
        JSONArray imgs = article.getJSONArray("imgVos");
        assertEquals(2, imgs.size());
        assertTrue(imgs.getJSONObject(0).getString("imgUrl").endsWith("a.gif"));
        assertTrue(imgs.getJSONObject(1).getString("imgUrl").endsWith("c.gif"));
        assertTrue(server.data().getJSONObject("groupMembers").getJSONArray("g2").contains("10001"));
    }

    private static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    private static ImageItem image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("GIF89a" + name).getBytes("UTF-8"));
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        return item;
    }

    static void clickButton(Dialog dialog, String text) {
        android.view.View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        idle(0);
    }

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
