/*
 * Drives the comment module's screens under Robolectric against a TribeServer started for each
 * test, seeding or reading its in-memory JSON data to see what the screens sent. A test logs in or
 * not, then opens a screen in one of three ways: through the router's ICommentProvider, inside a
 * plain FragmentActivity host, or with a static start method. It then builds each next activity
 * from the intent Robolectric recorded and clicks its views. Replies arrive off the main thread,
 * so waitFor and idle sleep in real time while draining the main looper. rowOf forces a layout so
 * view holders exist, and menuOf retries taps past the list's 800 ms click guard.
 */
package com.evmeto.comment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.bean.CurrencyBean;
import com.evmeto.comment.views.AccountBannedActivity;
import com.evmeto.comment.views.CommentFloorActivity;
import com.evmeto.comment.views.CommentPublisherActivity;
import com.evmeto.comment.views.CommentReportActivity;
import com.evmeto.comment.views.HotCommentActivity;
import com.evmeto.comment.widget.multitypeadapter.MultiTypeAdapter;
import com.evmeto.comment.widget.spannable.ContentManager;
import com.evmeto.comment.widget.spannable.display.LinkSpan;
import com.evmeto.commentbridge.router.ICommentProvider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.libpullupanddown.DYRefreshLayout;
import com.evmeto.module.base.ConfigInitManager;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.sdk.user.AccountTest;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.evmeto.sdk.user.AccountTest.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing comments and replies, the hot comments and floor pages, report and ban, as the comment
 * list and its screens start them, against the server replacement's comment endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentWriteTest {

    private Application app;
    private TribeServer server;
    /**
     * Host activity of the screen under test. openList and several tests reassign it, and listItem
     * always reads the comment list from it, even after list has moved to another screen.
     */
    private FragmentActivity activity;
    /**
     * The RecyclerView that items, rowOf and menuOf read. Tests point it at the hot or floor
     * page's list when they open those pages, so it must be set before those helpers are called.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TribeServer.start();
        // Clears the config manager's private tokenChecked flag by reflection, then polls until
        // something sets it true again. No test body starts before that point, and waitFor fails
        // the setup after ten seconds if the flag stays false.
        Field tokenChecked = ConfigInitManager.class.getDeclaredField("tokenChecked");
        tokenChecked.setAccessible(true);
        tokenChecked.setBoolean(ConfigInitManager.getInstance(), false);
        waitFor(() -> tokenChecked.getBoolean(ConfigInitManager.getInstance()));
    }

    @After
    public void tearDown() {
        // Runs after every test, including tests that never logged in, so a login does not carry
        // into the next test.
        UserKit.logout();
        server.stop();
    }

    @Test
    public void thePublisherSendsACommentWithAPhotoIntoTheOpenList() throws Exception {
        passwordLogin("13800000002", "tribe-pass-2");
        openList();
        AtomicReference<String> closed = new AtomicReference<>();
        // The last argument receives a string when the editor closes; it is asserted at the end of
        // the test.
        DYRouter.getInstance().navigation(ICommentProvider.class).openPublisher(activity, "1001", "10001", closed::set);
        // Robolectric only records started activities, so the editor is built from the intent the
        // host recorded; setup takes it through create, start and resume.
        ActivityController<CommentPublisherActivity> editor = Robolectric.buildActivity(CommentPublisherActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        CommentPublisherActivity publisher = editor.get();

        // The photo button must start ImagePickerActivity for a result. The test answers that
        // request itself with one picked item instead of running the picker.
        publisher.findViewById(R.id.post_answer_iv_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publisher).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        ImageItem photo = new ImageItem();
        // photo writes a real PNG into the cache dir so the upload has bytes to send.
        photo.path = photo("a.png");
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(photo);
        shadowOf(publisher).receiveResult(pick.intent, ImagePickerActivity.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePickerActivity.EXTRA_RESULT_ITEMS, picked));
        // The picked image must show up as exactly one entry in the editor's photo list before
        // sending.
        assertEquals(1, ((RecyclerView) publisher.findViewById(R.id.post_answer_rv_photos)).getAdapter().getItemCount());

        ((EditText) publisher.findViewById(R.id.post_answer_et_content)).setText("带图评论");
        // Sending uploads the image and posts the comment asynchronously, so the test waits until
        // the editor finishes itself.
        publisher.findViewById(R.id.post_answer_tv_submit).performClick();
        waitFor(publisher::isFinishing);

        // The new comment is appended last in feed 1001 on the server, and its uid is that of the
        // user logged in above.
        JSONObject added = comments().getJSONObject(comments().size() - 1);
        assertEquals("10002", added.getString("uid"));
        // The posted content is the typed text followed by a picture marker.
        assertTrue(added.getString("content").startsWith("带图评论#[pic,"));
        String url = added.getJSONArray("images").getString(0);
        assertTrue(url.startsWith(server.url() + "/cmt/img/"));
        // Exactly one stored image backs the URL asserted above.
        assertEquals(1, server.data().getJSONObject("commentImages").size());
        // the list took the broadcast: the new comment ends it and the count went up
        assertEquals(added.getString("id"), ((ApiLocalPB.Comment) items().get(items().size() - 1)).getId());
        // Item 0 of the list is a CurrencyBean whose extString carries the count label. The feed
        // is seeded with two comments, and this one makes 3.
        assertEquals("评论（3）", ((CurrencyBean) items().get(0)).extString);
        // the caller hears the close; a published editor leaves no draft
        editor.pause().stop().destroy();
        assertEquals("", closed.get());
    }

    @Test
    public void theHotPageLikesRepliesAndDeletesAndBans() throws Exception {
        passwordLogin("13800000001", "tribe-pass-1");
        // Adds two other users to the likers of the second seeded comment in feed 1001 before the
        // hot page loads.
        server.data().getJSONObject("commentFeeds").getJSONObject("1001").getJSONArray("comments")
                .getJSONObject(1).getJSONArray("likedBy").addAll(java.util.Arrays.asList("10002", "10003"));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // start only records an intent on the host; the next line builds the hot page from it.
        HotCommentActivity.start(activity, "1001", "10001", "0");
        HotCommentActivity hot = Robolectric.buildActivity(HotCommentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        list = hot.findViewById(R.id.comment_load_more_rec);
        // The hot page's first load must show two comments, with c1 first.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("c1", ((ApiLocalPB.Comment) items().get(0)).getId());

        // a row's bind counts as a click: tap after the double-click guard's 800 ms
        View row = rowOf(0);
        // idle keeps draining the main looper during the wait, so work queued by the bind runs
        // before the tap.
        idle(900);
        row.findViewById(R.id.ll_comment_zan).performClick();
        // c1 already held the logged-in user 10001's like, so the tap removes it: likedBy drops to
        // one entry, and 10001 is not in it.
        waitFor(() -> comment("c1").getJSONArray("likedBy").size() == 1);
        assertFalse(comment("c1").getJSONArray("likedBy").contains("10001"));

        row = rowOf(1);
        idle(900);
        // The reply control on c2's row opens the editor, and publish sends the reply through it.
        row.findViewById(R.id.zt_comment).performClick();
        publish(shadowOf(hot).getNextStartedActivity(), "热评回复");
        JSONArray replies = comment("c2").getJSONArray("replies");
        assertEquals("热评回复", replies.getJSONObject(0).getString("content"));
        // The hot list's own c2 item must come to show one reply.
        waitFor(() -> ((ApiLocalPB.Comment) items().get(1)).getReplies() == 1);

        List<String> entries = menuOf(0);
        // For this user and c1, menuOf reads six entries. The entry picked next is found by its
        // text, not by a fixed position.
        assertEquals("[回复, 举报, 删除, 账号封禁, 删除&封禁7天, 删除&封禁永久]", entries.toString());
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_choice))
                .performItemClick(null, entries.indexOf("删除&封禁永久"), 0);
        // Confirming the picked entry must make the server remove c1 and record FOREVER under
        // 10003 in commentBans. The hot list then drops to one item.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit_send).performClick();
        waitFor(() -> comment("c1") == null);
        assertEquals("FOREVER", server.data().getJSONObject("commentBans").getString("10003"));
        waitFor(() -> items().size() == 1);
    }

    @Test
    public void aFullFirstHotPageLoadsTheNextOne() {
        // 21 hot comments: a first page of 20 and a second of one
        for (int i = 0; i < 20; i++) {
            // Each clone of c2 gets a new id and c1's likedBy array. The clones share that one
            // JSONArray object, so a change to one clone's likers shows in all of them.
            comments().add(((JSONObject) comment("c2").clone()).fluentPut("id", "h" + i)
                    .fluentPut("likedBy", comment("c1").getJSONArray("likedBy")));
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HotCommentActivity.start(activity, "1001", "10001", "0");
        HotCommentActivity hot = Robolectric.buildActivity(HotCommentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        list = hot.findViewById(R.id.comment_load_more_rec);
        // The first page stops at 20 of the 21 comments.
        waitFor(() -> items().size() == 20);
        // autoLoadMore must return true, and the second page then brings the list to 21.
        assertTrue(((DYRefreshLayout) hot.findViewById(R.id.comment_refresh_layout)).autoLoadMore());
        waitFor(() -> items().size() == 21);
    }

    @Test
    public void theFloorPageRepliesToAReplyAndDeletesOne() throws Exception {
        passwordLogin("13800000001", "tribe-pass-1");
        openList();
        // Row 3 of the feed list is c1; its more-replies control must start CommentFloorActivity.
        rowOf(3).findViewById(R.id.ll_more_comment_reply).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentFloorActivity.class.getName(), started.getComponent().getClassName());
        CommentFloorActivity floor = Robolectric.buildActivity(CommentFloorActivity.class, started).setup().get();
        list = floor.findViewById(R.id.comment_load_more_rec);
        // The floor page shows a header item for c1 and its three replies, r1 to r3, so four items
        // in all.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("c1", ((ApiLocalPB.GetCommentData) items().get(0)).getInfo().getId());
        assertEquals("r3", ((ApiLocalPB.Reply) items().get(3)).getId());

        // Row 2 is reply r2, and replying to it starts the editor.
        rowOf(2).findViewById(R.id.comment_floor_reply).performClick();
        publish(shadowOf(floor).getNextStartedActivity(), "回复路人甲");
        // The new reply is appended as c1's fourth reply and points back at r2 through dstReplyId.
        JSONObject reply = comment("c1").getJSONArray("replies").getJSONObject(3);
        assertEquals("r2", reply.getString("dstReplyId"));
        assertEquals("回复路人甲", reply.getString("content"));
        // The floor list grows from 4 to 5 items.
        waitFor(() -> items().size() == 5);

        // the owner deletes the reader's reply: the server drops it and the list hears of it
        Thread.sleep(900);
        // Clicking r2's row opens a dialog. Its delete view leads to a confirm dialog, whose send
        // button performs the delete.
        rowOf(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.del_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit_send).performClick();
        waitFor(() -> comment("c1").getJSONArray("replies").size() == 3);
        // After the delete, c1's replies are r1, r3 and the new reply, in that order.
        assertEquals("r1", comment("c1").getJSONArray("replies").getJSONObject(0).getString("id"));
        assertEquals("r3", comment("c1").getJSONArray("replies").getJSONObject(1).getString("id"));
        idle(1000);
        // listItem reads the first activity's feed list, not the floor list. Its c1 item at
        // position 3 must show 3 replies: 3 seeded, plus one, minus one.
        waitFor(() -> ((ApiLocalPB.Comment) listItem(3)).getReplies() == 3);
    }

    @Test
    public void aReportSendsTheReasonAndABanTheDuration() throws Exception {
        passwordLogin("13800000001", "tribe-pass-1");
        openList();
        // Opens the menu of row 3, which is c1.
        List<String> entries = menuOf(3);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_choice)).performItemClick(null, entries.indexOf("举报"), 0);
        // The report screen is started from the application context, not the host, so its intent
        // is taken from the application's shadow.
        CommentReportActivity report = Robolectric.buildActivity(CommentReportActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        report.findViewById(R.id.report_submit).performClick();
        // Submitting before a reason is chosen only shows a toast, and the screen stays open.
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.report_btn_2).performClick();
        report.findViewById(R.id.report_submit).performClick();
        waitFor(report::isFinishing);
        JSONObject sent = server.data().getJSONArray("commentReports").getJSONObject(0);
        // The report is sent with c1 as id, COMMENT as type, reason 2 from the second reason
        // button, and reporter 10001.
        assertEquals("c1/COMMENT/2/10001", sent.getString("id") + "/" + sent.getString("type") + "/"
                + sent.getIntValue("reason") + "/" + sent.getString("by"));

        // Closes the menu left open from the report pick before a new one is opened.
        ShadowDialog.getLatestDialog().dismiss();
        entries = menuOf(3);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_choice)).performItemClick(null, entries.indexOf("账号封禁"), 0);
        // The ban screen is started from the host activity.
        AccountBannedActivity ban = Robolectric.buildActivity(AccountBannedActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Submitting before a duration is picked must not finish the screen; the wait below only
        // ends after the real submit.
        ban.findViewById(R.id.bt_banned_submit).performClick();
        ban.findViewById(R.id.banned_time).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_choice)).performItemClick(null, 3, 0);
        ban.findViewById(R.id.bt_banned_submit).performClick();
        waitFor(ban::isFinishing);
        // The duration choice at index 3 is sent as ONE_MONTH, stored under 10003.
        assertEquals("ONE_MONTH", server.data().getJSONObject("commentBans").getString("10003"));
    }

    @Test
    public void loginAndLogoutReachTheCommentScreens() {
        AccountTest.passwordLogin("13800000001", "tribe-pass-1");
        // broadcasts lists every action sent on the application so far, so this also matches
        // broadcasts sent before the login.
        assertTrue(broadcasts().contains(CommentManager.ACTION_LOGIN));
        UserKit.logout();
        assertTrue(broadcasts().contains(CommentManager.ACTION_LOGOUT));
    }

    @Test
    public void theServerRefusesABannedWriterAndTheEditorKeepsTheDraft() throws Exception {
        passwordLogin("13800000002", "tribe-pass-2");
        // Bans the writer of this test, 10002, before the editor opens.
        server.data().getJSONObject("commentBans").put("10002", "ONE_DAY");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DYRouter.getInstance().navigation(ICommentProvider.class).openComment(activity, "1001", "10001");
        ActivityController<CommentPublisherActivity> editor = Robolectric.buildActivity(CommentPublisherActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        EditText text = editor.get().findViewById(R.id.post_answer_et_content);
        text.setText("被禁言");
        // As in publish, a real second passes between typing and submitting.
        Thread.sleep(1000);
        editor.get().findViewById(R.id.post_answer_tv_submit).performClick();
        idle(1000);
        // The server refuses the post: the feed still holds its two seeded comments, and the
        // editor stays open.
        assertEquals(2, comments().size());
        assertFalse(editor.get().isFinishing());
        // Destroying the refused editor keeps its text as a draft for this feed.
        editor.pause().stop().destroy();

        // the next editor on that feed starts from the draft
        DYRouter.getInstance().navigation(ICommentProvider.class).openComment(activity, "1001", "10001");
        CommentPublisherActivity again = Robolectric.buildActivity(CommentPublisherActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // A new editor on feed 1001 must start with the refused text.
        assertEquals("被禁言", ((EditText) again.findViewById(R.id.post_answer_et_content)).getText().toString());
    }

    @Test
    public void theFloorPageOfADeletedCommentCloses() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // c404 is not in the server's feed, so the floor page must finish itself after loading.
        CommentFloorActivity.startWithNews(activity, "c404", "1001", "10001", "");
        CommentFloorActivity floor = Robolectric.buildActivity(CommentFloorActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(floor::isFinishing);
    }

    /** Types text into the editor the intent starts and sends it. */
    private void publish(Intent intent, String text) throws InterruptedException {
        // Fails at once if the intent does not start the editor.
        assertEquals(CommentPublisherActivity.class.getName(), intent.getComponent().getClassName());
        CommentPublisherActivity publisher = Robolectric.buildActivity(CommentPublisherActivity.class, intent).setup().get();
        ((EditText) publisher.findViewById(R.id.post_answer_et_content)).setText(text);
        // A real second passes before submitting, matching the other editor tests.
        Thread.sleep(1000);
        publisher.findViewById(R.id.post_answer_tv_submit).performClick();
        // Returns only after the editor finishes, which happens once the post has gone through.
        waitFor(publisher::isFinishing);
    }

    /**
     * Writes a solid 40 by 30 PNG into the cache dir and returns its path. Calling it again with
     * the same name overwrites the file.
     */
    private String photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF7700);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Taps the row until a new dialog becomes the latest, then returns the texts of that dialog's
     * choice list.
     */
    private List<String> menuOf(int position) throws InterruptedException {
        View row = rowOf(position);
        // the list takes one click in 800 ms, and checks it twice: a tap whose two checks fall on
        // two milliseconds shows nothing, and is made again
        Dialog before = ShadowDialog.getLatestDialog();
        // At most three tries, each after 900 ms, stopping as soon as the latest dialog differs
        // from the one seen before.
        for (int i = 0; i < 3 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(900);
            row.performClick();
        }
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_choice);
        List<String> entries = new ArrayList<>();
        // Leaves out the adapter's last item, so the result holds one entry fewer than the dialog
        // shows.
        for (int i = 0; i < menu.getAdapter().getCount() - 1; i++) {
            entries.add((String) menu.getAdapter().getItem(i));
        }
        return entries;
    }

    private void openList() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its list can be looked up on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                DYRouter.getInstance().navigation(ICommentProvider.class).createFragment("1001", "10001")).commitNow();
        list = activity.findViewById(R.id.ls_dynamic);
        // More than one item means the header plus at least one comment has loaded.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
    }

    private List<?> items() {
        return ((MultiTypeAdapter) list.getAdapter()).getItems();
    }

    /** An item of the comment list in the first activity. */
    private Object listItem(int position) {
        RecyclerView commentList = activity.findViewById(R.id.ls_dynamic);
        return ((MultiTypeAdapter) commentList.getAdapter()).getItems().get(position);
    }

    /**
     * Lays the list out 1080 by 20000 px so every row gets a view holder;
     * findViewHolderForAdapterPosition returns null for a row that was not laid out.
     */
    private View rowOf(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private JSONArray comments() {
        // Returns the server's live array, so adding to it changes what the server serves.
        return server.data().getJSONObject("commentFeeds").getJSONObject("1001").getJSONArray("comments");
    }

    private JSONObject comment(String id) {
        for (Object c : comments()) {
            if (id.equals(((JSONObject) c).getString("id"))) {
                return (JSONObject) c;
            }
        }
        // Returns null when the id is absent, which lets waitFor watch for a deletion.
        return null;
    }

    /**
     * Unlike waitFor, checks no condition: it keeps draining the main looper every 10 ms until the
     * real time runs out.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Polls for up to 10 s, draining the main looper each round, and fails with timed out.
     * Assertion errors and runtime exceptions pass through unchanged, and other exceptions are
     * wrapped in AssertionError.
     */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aLinkInTheEditorIsReadBackAsALink() {
        EditText first = new EditText(app);
        // Parses the link marker into the first editor, then feeds that editor's plain text to a
        // second one; the round trip must still yield exactly one LinkSpan.
        ContentManager.getInstance().with(app).setText(first, "#[link,T,http%3A%2F%2Fa.com,1,card,7]");
        EditText again = new EditText(app);
        ContentManager.getInstance().with(app).setText(again, first.getText().toString());
        assertEquals(1, again.getText().getSpans(0, again.length(), LinkSpan.class).length);
    }
}
