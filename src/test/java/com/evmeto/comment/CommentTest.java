/*
 * Robolectric tests drive the comment module through its routed providers against a local
 * TribeServer, then check the list's items, bound rows, menus, likes, broadcasts and text spans,
 * along with what the server's data records. Each test runs against a server freshly started in
 * setUp, and teardown signs the user out and stops that server. Most tests sign in, call openList
 * to host the comment fragment in a new activity and wait for it to load. They then read items()
 * or lay out rows with rowOf, and poll with waitFor, which keeps the main looper running while
 * background work finishes.
 */
package com.evmeto.comment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.bean.CurrencyBean;
import com.evmeto.comment.utils.Const;
import com.evmeto.comment.utils.DraftCache;
import com.evmeto.comment.views.CommentPublisherActivity;
import com.evmeto.comment.views.fragment.CommentDetailFragment;
import com.evmeto.comment.widget.multitypeadapter.MultiTypeAdapter;
import com.evmeto.comment.widget.spannable.display.SingleImageSpan;
import com.evmeto.comment.widget.spannable.utils.SpannableParserHelper;
import com.evmeto.comment.widget.spannable.utils.Util;
import com.evmeto.comment.widget.spannable.widget.RichClickSpan;
import com.evmeto.comment.widget.spannable.widget.SpannableTextView;
import com.evmeto.commentbridge.bean.CommentHandler;
import com.evmeto.commentbridge.callback.ICommentCallBack;
import com.evmeto.commentbridge.router.ICommentNetProvider;
import com.evmeto.commentbridge.router.ICommentProvider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.libpullupanddown.DYRefreshLayout;
import com.evmeto.module.base.ConfigInitManager;
import com.evmeto.previewimage.module_image_preview.views.ImagePreviewActivity;
import com.evmeto.sdk.net.OkHttpClientProvider;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.ybnet.BaseRetrofit;
import com.waiji.tribe.server.TribeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.evmeto.sdk.user.AccountTest.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comment list as the app embeds it (the routed CommentProvider's fragment), against the
 * server replacement's comment endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /**
     * Shared only between setUp and the tests that send broadcasts through it.
     */
    private Application app;
    private TribeServer server;
    /**
     * Replaced by openList and by the provider test, so each test's activity is new.
     */
    private FragmentActivity activity;
    /**
     * The fragment's comment list; reassigned whenever a fragment is added or replaced, because
     * the earlier view no longer belongs to the screen.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The server is started after the application exists, and before the token flag below is
        // reset.
        app = RuntimeEnvironment.getApplication();
        server = TribeServer.start();
        // the start's time sync ends in its login check: let it land before signing in here
        Field tokenChecked = ConfigInitManager.class.getDeclaredField("tokenChecked");
        // Setting the flag to false first makes the wait below pass only once it is set to true
        // again; a true left over from an earlier test would otherwise end the wait at once.
        tokenChecked.setAccessible(true);
        tokenChecked.setBoolean(ConfigInitManager.getInstance(), false);
        waitFor(() -> tokenChecked.getBoolean(ConfigInitManager.getInstance()));
    }

    @After
    public void tearDown() {
        // Tests that never sign in, such as the last-page test, rely on starting signed out.
        UserKit.logout();
        // the next test's start gets a server with fresh data
        server.stop();
    }

    @Test
    public void theStartInitsTheCommentModuleOnTheSharedClient() {
        assertNotNull(CommentManager.userInfoCallBack);
        // The module's Retrofit client must be the same object as the SDK's provider client, not a
        // copy built on its own.
        assertSame(OkHttpClientProvider.instance.getClient(), BaseRetrofit.getOkHttpClient());
        // run_mode 0 of DebugSp: the test host, which the mock-host setting sends to the server
        assertEquals("api.test.example", Const.CommentURL.host);
    }

    @Test
    public void theProviderOpensTheCommentScreensAndSetsTheNetwork() {
        // Both interfaces are looked up through the router, as the app does, rather than by
        // creating their implementations here.
        ICommentProvider provider = DYRouter.getInstance().navigation(ICommentProvider.class);
        ICommentNetProvider net = DYRouter.getInstance().navigation(ICommentNetProvider.class);

        assertTrue(provider.createFragment("1001", "10001") instanceof CommentDetailFragment);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        passwordLogin("13800000002", "tribe-pass-2");
        // The status callback is left empty; only the intent that gets started is checked.
        provider.openPublisher(activity, "1001", "10001", status -> { });
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentPublisherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("feed_id"));
        // With an array of image URLs and index 1, the call starts the image preview screen, as
        // the next assertion reads from the shadow.
        provider.requestPermissions(activity, new String[]{"http://img/1.jpg", "http://img/2.jpg"}, 1);
        assertEquals(ImagePreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The draft is stored under the key the provider reads for feed 1001, so getCommentTitle
        // returns the draft text.
        DraftCache.getInstance().putDraft("1001-null-null", "草稿");
        assertEquals("草稿", provider.getCommentTitle("1001"));

        OkHttpClient client = new OkHttpClient();
        // Replacing the client through the net provider must reach BaseRetrofit directly, as the
        // assertSame below checks.
        net.setHttpClient(client);
        assertSame(client, BaseRetrofit.getOkHttpClient());
        net.setTimeout(3);
        // The host is read after both network calls, and here it differs from the value asserted
        // in the first test.
        assertEquals("comment.pre.example", Const.CommentURL.host);
    }

    @Test
    public void theListShowsCountHotCommentsRepliesAndPages() {
        passwordLogin("13800000002", "tribe-pass-2");
        // With one comment per page, the two comments fill two pages, so the list holds 4 items
        // after the first load and 5 after loading more.
        server.data().put("commentPageSize", 1);
        // -1 tells a callback that never ran apart from one that reported zero.
        AtomicLong count = new AtomicLong(-1);
        // The handler's callback receives the total comment count from onProgress.
        openList(new CommentHandler.Builder().setCallBack(new ICommentCallBack() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onProgress(long total) {
                count.set(total);
            }
        }).build());

        // onProgress reported 2, matching the header text checked next.
        assertEquals(2, count.get());
        List<?> items = items();
        assertEquals("评论（2）", ((CurrencyBean) items.get(0)).extString);
        // the hot comment, "open more", then page 1 of all comments
        assertEquals("c1", ((ApiLocalPB.Comment) items.get(1)).getId());
        assertEquals(CurrencyBean.OPEN_MORE, ((CurrencyBean) items.get(2)).type);
        assertEquals("c1", ((ApiLocalPB.Comment) items.get(3)).getId());
        // Header, hot c1, open-more, and page-one c1 make 4 items; no second page has loaded yet.
        assertEquals(4, items.size());
        View row = rowOf(3);
        // The label gives the total of three replies, while the nested list below holds only two
        // rows.
        assertEquals("全部3条回复", ((TextView) row.findViewById(R.id.tv_more_more_reply_num)).getText().toString());
        RecyclerView replies = row.findViewById(R.id.rv_dynamic_comment_reply);
        assertEquals(2, replies.getAdapter().getItemCount());

        DYRefreshLayout refresh = activity.findViewById(R.id.find_recommend_refresh);
        // autoLoadMore returns true because a further page exists; the wait then expects c2 as the
        // fifth item.
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> items().size() == 5);
        assertEquals("c2", ((ApiLocalPB.Comment) items().get(4)).getId());

        // like the second comment: the server keeps it and the row counts it
        rowOf(4).findViewById(R.id.ll_comment_zan).performClick();
        // The list item is read again each pass, because the liked state appears only after the
        // server replies.
        waitFor(() -> ((ApiLocalPB.Comment) items().get(4)).getIsLiked());
        assertEquals(1, ((ApiLocalPB.Comment) items().get(4)).getLikes());
        // The server keeps the liker's user id in the comment's likedBy array.
        assertTrue(comment("c2").getJSONArray("likedBy").contains("10002"));

        assertTrue(refresh.autoRefresh());
        // A refresh reloads page one, so the list returns to 4 items and the layout's state to its
        // first enum constant.
        waitFor(() -> items().size() == 4 && refresh.getState().ordinal() == 0);
    }

    @Test
    public void theOwnersMenuDeletesAndBansAndBroadcastsAddToTheList() throws InterruptedException {
        // Signed in as the account whose menu carries the delete and ban entries checked below.
        passwordLogin("13800000001", "tribe-pass-1");
        // setCommentId(2) targets the comment on floor 2, which ends up as the list's last item.
        openList(new CommentHandler.Builder().setCommentId(2).build());
        // the comment of floor 2 is highlighted
        assertTrue(((ApiLocalPB.Comment) items().get(items().size() - 1)).getHighlighted());
        rowOf(items().size() - 1);
        // Any main-thread work due within three seconds runs before the row is tapped for its
        // menu.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        List<String> entries = menuOf(items().size() - 1);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_choice);
        assertEquals("[回复, 举报, 删除, 账号封禁, 删除&封禁7天, 删除&封禁永久]", entries.toString());
        // The entry is chosen by its index in the list returned by menuOf, which matches the
        // menu's own order.
        menu.performItemClick(null, entries.indexOf("删除&封禁7天"), 0);
        confirm();
        // Deletion is confirmed on the server: comment() returns null once c2 is gone from feed
        // 1001.
        waitFor(() -> comment("c2") == null);
        assertEquals("ONE_WEEK", server.data().getJSONObject("commentBans").getString("10002"));
        // The header count falls from 2 to 1 after the delete.
        waitFor(() -> ((CurrencyBean) items().get(0)).extString.equals("评论（1）"));

        ApiPBProto.Comment added = ApiPBProto.Comment.newBuilder().setId("c9").setUid("10001").setNickName("阿木")
                .setContent("新评论").setFloor(3).setCreatedAt("12-02 09:00").build();
        // The comment travels as protobuf bytes under the feed id the list shows; the list appends
        // it and raises the header count to 2.
        app.sendBroadcast(new Intent("com.evmeto.comment.comment").putExtra("feed_id", "1001")
                .putExtra("dynamic_comment", added.toByteArray()));
        // Idling the main looper delivers the broadcast to the fragment's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c9", ((ApiLocalPB.Comment) items().get(items().size() - 1)).getId());
        assertEquals("评论（2）", ((CurrencyBean) items().get(0)).extString);

        ApiPBProto.Reply reply = ApiPBProto.Reply.newBuilder().setId("r9").setCommentId("c9").setUid("10002")
                .setNickName("小鹿").setContent("回复").setDstReplyId("0").build();
        // The reply names c9 as its comment, so it is attached to the last item rather than added
        // as a new row.
        app.sendBroadcast(new Intent("com.evmeto.comment.reply").putExtra("feed_id", "1001")
                .putExtra("dynamic_reply", reply.toByteArray()));
        shadowOf(Looper.getMainLooper()).idle();
        ApiLocalPB.Comment last = (ApiLocalPB.Comment) items().get(items().size() - 1);
        assertEquals(1, last.getReplies());
        assertEquals("r9", last.getCommentReply(0).getId());
    }

    @Test
    public void commentTextShowsLinksPicturesAndReplyPrefixes() {
        passwordLogin("13800000002", "tribe-pass-2");
        openList(null);
        View row = rowOf(3);
        TextView content = row.findViewById(R.id.zt_reply_comment_content);
        // The picture placeholder appears only after asynchronous parsing, so the test waits for
        // it before reading the full text.
        waitFor(() -> content.getText().toString().contains("[图片]"));
        assertEquals("第一条评论 https://example.com/a [图片]", content.getText().toString());
        // Only the URL carries a RichClickSpan; the plain words and the placeholder carry none.
        RichClickSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), RichClickSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.com/a", content.getText().subSequence(
                ((Spanned) content.getText()).getSpanStart(links[0]), ((Spanned) content.getText()).getSpanEnd(links[0])).toString());

        RecyclerView replies = row.findViewById(R.id.rv_dynamic_comment_reply);
        TextView second = replies.getChildAt(1).findViewById(R.id.tv_dynamic_reply_name_content);
        // the post owner gets the host icon before the name
        assertEquals("路人甲 回复 \uFFFC 阿木：不客气", second.getText().toString());
        assertEquals(1, ((Spanned) second.getText()).getSpans(0, second.length(), SingleImageSpan.class).length);
    }

    @Test
    public void menuEntriesFollowTheUserAndSignedOutLikesSendNothing() throws InterruptedException {
        passwordLogin("13800000002", "tribe-pass-2");
        openList(null);
        // someone else's comment: reply and report; one's own: reply and delete
        assertEquals("[回复, 举报]", menuOf(3).toString());
        // The menu is closed before the next row is tapped.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("[回复, 删除]", menuOf(4).toString());
        ShadowDialog.getLatestDialog().dismiss();

        UserKit.logout();
        // Once signed out, tapping like must reach neither the server nor the item.
        rowOf(4).findViewById(R.id.ll_comment_zan).performClick();
        // One second of idling gives any request that was sent time to show up in the checks
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(comment("c2").getJSONArray("likedBy").isEmpty());
        assertFalse(((ApiLocalPB.Comment) items().get(4)).getIsLiked());
    }

    @Test
    public void theLastPageEndsLoadMoreAPostWithoutCommentsHasNoneAndAnUnknownFeedShowsTheErrorView() {
        // No sign-in here, because teardown signed the previous user out.
        openList(null);
        DYRefreshLayout refresh = activity.findViewById(R.id.find_recommend_refresh);
        // one page only: nothing more to load
        assertFalse(refresh.autoLoadMore());

        ICommentProvider provider = DYRouter.getInstance().navigation(ICommentProvider.class);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, provider.createFragment("1004", "10002")).commitNow();
        list = activity.findViewById(R.id.ls_dynamic);
        // Feed 1004 has no comments: the header plus a no-content item make two.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(CurrencyBean.DETAIL_NO_CONTENT, ((CurrencyBean) items().get(1)).type);

        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, provider.createFragment("404", "10001")).commitNow();
        list = activity.findViewById(R.id.ls_dynamic);
        // Feed 404 is unknown to the server: only one item remains and the refresh layout is
        // hidden.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.find_recommend_refresh).getVisibility());
    }

    private List<String> menuOf(int position) throws InterruptedException {
        // the list takes one click in 800 ms, and checks it twice: a tap whose two checks fall on
        // two milliseconds shows nothing, and is made again
        Dialog before = ShadowDialog.getLatestDialog();
        // Each tap follows a 900 ms sleep, so it falls outside the 800 ms window; the loop stops
        // once a new dialog appears, after three taps at most.
        for (int i = 0; i < 3 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(900);
            rowOf(position).performClick();
        }
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_choice);
        List<String> entries = new ArrayList<>();
        // The adapter's last item is left out of the returned entries.
        for (int i = 0; i < menu.getAdapter().getCount() - 1; i++) {
            entries.add((String) menu.getAdapter().getItem(i));
        }
        return entries;
    }

    private void openList(CommentHandler handler) {
        ICommentProvider provider = DYRouter.getInstance().navigation(ICommentProvider.class);
        Fragment fragment = handler == null ? provider.createFragment("1001", "10001")
                : provider.createFragment("1001", "10001", handler);
        // A new activity per call; commitNow makes the fragment's view available for the
        // findViewById below.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = activity.findViewById(R.id.ls_dynamic);
        // More than one item means the feed has loaded, since the header alone is a single item,
        // as the unknown-feed case shows.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
    }

    private List<?> items() {
        // The adapter's own item list, so the tests can cast entries to their bean types.
        return ((MultiTypeAdapter) list.getAdapter()).getItems();
    }

    private View rowOf(int position) {
        // A fixed 1080 by 20000 layout is tall enough to bind every row; without layout,
        // findViewHolderForAdapterPosition would find no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Presses the submit button of the confirmation that opens after a menu choice.
        dialog.findViewById(R.id.btn_submit_send).performClick();
    }

    private JSONObject comment(String id) {
        // Reads feed 1001's comments straight from the server's data; returns null when no id
        // matches, which the delete wait relies on.
        JSONArray comments = server.data().getJSONObject("commentFeeds").getJSONObject("1001").getJSONArray("comments");
        for (Object c : comments) {
            if (id.equals(((JSONObject) c).getString("id"))) {
                return (JSONObject) c;
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) {
        // Ten-second deadline.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // The timeout's AssertionError is an Error, not an Exception, so the catch below
                // leaves it unwrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep lets background threads move forward between idles of the main
                // looper.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Any exception thrown by the condition, or by the interrupted sleep, fails the test
            // as an AssertionError.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aCachedTextShownWhileAnotherParsesStaysShown() {
        List<Runnable> tasks = new ArrayList<>();
        // Parse tasks are collected here instead of run, so the first text's parse is still
        // pending when the cached text is set.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try {
            SpannableParserHelper.getInstance().putCache(Util.getCacheKey("cached"), new SpannableStringBuilder("cached"));
            SpannableTextView view = new SpannableTextView(RuntimeEnvironment.getApplication());
            view.setContent("still parsing");
            // The text is served from the cache put above, without parsing.
            view.setContent("cached");
            for (Runnable task : tasks) {
                // Running the stale parse late must not replace the text already shown.
                task.run();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("cached", view.getText().toString());
        } finally {
            // Restores the real executor so later tests parse normally.
            ShadowPausedAsyncTask.reset();
        }
    }
}
