/*
 * Exercises the share panel that the router's IModuleShareProvider opens from a post's detail,
 * plus the mini-program bridge and ShareWebWindow. share() hands the provider a map of title,
 * content, link and type with the detail JSON, idles the main looper and returns the newest dialog
 * if it is a DYShareDialog. clickRow lays out both row lists and clicks the named row. Outcomes
 * are read from the latest toast or the next started activity. Tests that sign in reuse
 * AccountTest's helpers and log out in finally, so the session does not carry into other tests.
 */
package com.evmeto.sdk.sharebridge;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.api.share.IModuleShareProvider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.module.bridge.Share;
import com.evmeto.sdk.bridge.DYBridgeCallback;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.share.R;
import com.evmeto.sdk.share.view.DYShareDialog;
import com.evmeto.sdk.user.AccountTest;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.tribe.chatroom.view.ChatRoomActivity;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.evmeto.tribe.module.details.net.DetailApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing as the detail screens start it: IModuleShareProvider from the router opens the share
 * panel; the Umeng stand-in has no platform app, and outside sharing answers "coming soon".
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * A detail with an owner, an article with one image, and the group g1.
     */
    private static final String DETAIL = "{\"contentId\":\"c1\",\"contentType\":\"1\","
            + "\"ownerInfo\":{\"uid\":\"u1\",\"nickname\":\"Owner\",\"avatar\":\"\"},"
            + "\"articleInfo\":{\"title\":\"Post\",\"imgVos\":[{\"imgUrl\":\"https://example.org/a.png\"}]},"
            + "\"groupInfo\":{\"gid\":\"g1\",\"name\":\"Group\"}}";

    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private DYShareDialog share() {
        return share(DETAIL);
    }

    /** Opens the panel for a post's detail as the detail screens hand it (fastjson text). */
    private DYShareDialog share(String detail) {
        Map<String, Object> map = new HashMap<>();
        map.put("title", "A &amp; B");
        map.put("content", "post text");
        map.put("link", "https://example.org/p/1");
        map.put("type", 0);
        // The provider is looked up through the router, so the test reaches the same binding the
        // app uses.
        DYRouter.getInstance().navigation(IModuleShareProvider.class).share(activity, map, detail);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no DYShareDialog is showing. The callers dereference the result, so a
        // missing panel fails with a NullPointerException.
        return dialog instanceof DYShareDialog ? (DYShareDialog) dialog : null;
    }

    private void clickRow(DYShareDialog dialog, String name) {
        // Searches the outer list, then the inner one, and clicks the first row whose name text
        // matches.
        for (int id : new int[]{R.id.rv_out, R.id.rv_in}) {
            RecyclerView rows = (RecyclerView) dialog.findViewById(id);
            // Without a measure and layout pass the list has no child views to search.
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 1000);
            for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i).findViewById(R.id.tv_name);
            if (name.contentEquals(row.getText())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void sharePostShowsPanelAndOutsidePlatformIsComingSoon() {
        DYShareDialog dialog = share();
        assertTrue(dialog.isShowing());
        RecyclerView rows = (RecyclerView) dialog.findViewById(R.id.rv_out);
        RecyclerView inner = (RecyclerView) dialog.findViewById(R.id.rv_in);
        // Seven rows in all, split across the outer and inner lists.
        assertEquals(7, rows.getAdapter().getItemCount() + inner.getAdapter().getItemCount());
        clickRow(dialog, activity.getString(R.string.share_to_wx));
        // The outside platform answers with a fixed toast instead of sharing.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsWhileSignedOutAsksToSignIn() {
        // While signed out, the friend row answers with a toast.
        clickRow(share(), activity.getString(R.string.share_to_friend));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsWhenSignedInOpenTheRnChooser() {
        // The login goes through UserKit and lasts until the logout in finally.
        AccountTest.passwordLogin("13800000001", "tribe-pass-1");
        try {
            clickRow(share(), activity.getString(R.string.share_to_friend));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The chooser opens as a React Native screen, named in the REACT_BUNDLE extra.
            assertEquals("DYRNTribeShare.Choose", next.getBundleExtra("REACT_BUNDLE").getString("screen"));
        } finally {
            UserKit.logout();
        }
    }

    @Test
    public void chatRoomSharesIntoTheGroupsRoomOnceSignedIn() {
        AtomicReference<DetailInfoBean> post = new AtomicReference<>();
        // Fetches post 1001 so that the detail handed to share has the shape the server returns;
        // an error throws.
        ServiceGenerator.createHostService(DetailApi.class).getDetailInfo("1001").subscribe(new APISubscriber<DetailInfoBean>() {
            @Override
            public void onNext(DetailInfoBean bean) {
                post.set(bean);
            }

            @Override
            protected void onError(int code, String msg, Throwable t) {
                throw new AssertionError(msg);
            }
        });
        AccountTest.await(() -> post.get() != null);
        // Serialized with fastjson, as the detail screens hand it over.
        String detail = JSON.toJSONString(post.get());
        clickRow(share(detail), activity.getString(R.string.share_to_chatroom));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // While signed out, the chat room row starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        AccountTest.passwordLogin("13800000001", "tribe-pass-1");
        try {
            clickRow(share(detail), activity.getString(R.string.share_to_chatroom));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChatRoomActivity.class.getName(), next.getComponent().getClassName());
            // The room id comes from the post's group, here g1, prefixed with "room-".
            assertEquals("room-g1", next.getStringExtra("chat_room_id"));
            // The shared title differs from the map's title, so it is built from the post's
            // detail.
            assertEquals("第一张照片", JSONObject.parseObject(next.getStringExtra("shareContent")).getString("title"));
        } finally {
            UserKit.logout();
        }
    }

    @Test
    public void miniProgramWithoutWeChatIsNotAttempted() {
        // Under Robolectric the platform app is absent, so the bridge reports code 2 without
        // launching anything.
        Map<String, Object> params = new HashMap<>();
        params.put("userName", "gh_1");
        params.put("path", "pages/index");
        // A one-element array lets the anonymous callback write to it; -1 means no callback ran.
        final int[] code = {-1};
        String result = Share.gotoWXmini(activity, params, new DYBridgeCallback() {
            @Override
            public void onResult(JSONObject data) {
                code[0] = 0;
            }

            @Override
            public void onResult(JSONObject data, String message) {
                code[0] = 0;
            }

            @Override
            public void onError(int c, String msg) {
                code[0] = c;
            }
        });
        assertEquals(2, code[0]);
        // The same code 2 also comes back as a string in the returned JSON's data field.
        assertEquals("2", JSONObject.parseObject(result).getString("data"));
        assertEquals(activity.getString(R.string.sharesdk_no_wx), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWebShareWindowClosesItsPanel() {
        ShareWebWindow window = new ShareWebWindow(activity, null);
        // Opening for one platform puts the panel in a dialog, and close must dismiss that dialog.
        window.showWithPlatforms(new String[]{ShareWebWindow.PLATFORM_CODE_1});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());

        window.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
    }
}
