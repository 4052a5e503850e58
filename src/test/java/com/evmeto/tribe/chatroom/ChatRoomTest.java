/*
 * Drives chat-room screens the way callers do: IModuleChatRoomApi from DYRouter starts an intent,
 * and Robolectric builds ChatRoomActivity from it. await then advances the main looper until a
 * screen or server condition holds. Tests read and edit the server replacement's data() JSON
 * directly (imGroups, imSessions, imMessages, imSeq, clockOffsetSeconds). Other members act
 * through plain HTTP posts: imLogin gets a session, which post sends as the im-session header.
 * shown and shownOf flatten the message list and dialogs into text for the assertions. setUp
 * starts each test logged out of both the user account and IM; tearDown finishes any open room and
 * logs out again.
 */
package com.evmeto.tribe.chatroom;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalroro.tribe.alert.CommonAlertDialog;
import com.dranorex.im.IMKit;
import com.dranorex.im.base.IMKitCallBack;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.previewimage.module_image_preview.views.ImagePreviewActivity;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.tribe.api.chatroom.IModuleChatRoomApi;
import com.evmeto.tribe.chatroom.view.ChatRoomActivity;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static com.evmeto.sdk.user.AccountTest.idle;
import static com.evmeto.sdk.user.AccountTest.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat rooms as the app opens them: IModuleChatRoomApi from the router starts ChatRoomActivity,
 * which logs in to IM (user, guest), joins the room's IM group and chats through the IM kit and
 * the IM SDK replacement against the server replacement, where other members act over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    /**
     * Room id used by most tests; the server data has a group under this key with members listed.
     */
    private static final String ROOM = "1002001";
    /**
     * A picture share with two images; the card test expects its picture list to hold exactly 2
     * items.
     */
    private static final String PICTURES = "{\"type\":\"1\",\"contentId\":\"c-pic\",\"title\":\"山顶日出\","
            + "\"owner\":{\"nick\":\"阿木\",\"avatar\":\"\",\"ownerId\":\"10001\"},"
            + "\"img\":[{\"ext\":\"jpg\",\"url\":\"https://example.org/1.jpg\"},{\"ext\":\"gif\",\"url\":\"https://example.org/2.gif\"}]}";

    private TribeServer server;
    private Application app;
    /** The screen the room is opened from (the home page, a web page). */
    private android.app.Activity host;
    private ChatRoomActivity room;

    @Before
    public void setUp() {
        server = TribeServer.start();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        UserKit.logout();
        // Resetting the static flag keeps signIn's wait from passing on a login left over from an
        // earlier test.
        IMKit.loggedIn = false;
    }

    @After
    public void tearDown() {
        // null when a test has already finished the room itself, as the join-failure test does.
        if (room != null) {
            room.finish();
        }
        UserKit.logout();
        // The result of the IM logout is ignored; only its effect on later tests matters.
        IMKit.logout(new IMKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
        idle(10);
    }

    @Test
    public void aUserJoinsTheRoomAndChatsWithItsMembers() throws Exception {
        signIn();
        room = open(ROOM, "部落聊天室");
        RecyclerView messages = room.findViewById(R.id.chat_room_msg_rv);
        // The join has reached the server once user 10001 is in the room group's member list.
        await(() -> server.data().getJSONObject("imGroups").getJSONObject(ROOM).getJSONArray("members").contains("10001"));
        await(() -> "2".equals(text(room, R.id.chat_room_member_num_tv)));
        await(() -> "部落聊天室".equals(text(room, R.id.chat_room_title)));
        assertEquals(View.VISIBLE, room.findViewById(R.id.hasLoginSuccessContainer).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.chat_room_noLogin).getVisibility());
        assertTrue(shown(messages).get(0).length() > 0);
        // The notice is stored under "ChatRoomNotice" plus the room id, e.g.
        // "ChatRoomNotice1002001".
        assertEquals("文明聊天，友善交流", DYKV.getDefault().getString("ChatRoomNotice" + ROOM));

        // the input pops up, cuts at 200 characters and sends; the send button is usable again
        room.findViewById(R.id.chat_room_input_text).performClick();
        EditText input = room.findViewById(R.id.chat_room_single_input_edittext);
        // 250 copies of one character: the field keeps only 200 and shows a toast.
        input.setText(new String(new char[250]).replace('\0', '哈'));
        assertEquals(200, input.length());
        assertEquals("最多只能输入200个字", ShadowToast.getTextOfLatestToast());
        input.setText("大家好");
        room.findViewById(R.id.chat_room_single_send).performClick();
        // Rows show the sender's nick, a colon and the text, so this proves the send and the
        // sender's profile both arrived.
        await(() -> shown(messages).contains("阿木：大家好"));
        TextView send = room.findViewById(R.id.chat_room_send);
        assertTrue(send.isEnabled());
        assertEquals("发送", send.getText().toString());
        await(() -> "大家好".equals(lastServerText()));

        // The member's own IM session, separate from the app's, as another phone would have.
        memberSends("10002", "sig-10002-c41e", "欢迎欢迎");
        await(() -> shown(messages).contains("小鹿：欢迎欢迎"));

        // a member writes after a long pause: a time divider comes first
        server.data().put("clockOffsetSeconds", 600);
        try {
            memberSends("10002", "sig-10002-c41e", "还在吗");
        } finally {
            server.data().put("clockOffsetSeconds", 0);
        }
        // The divider's expected text: the server message's time in HH:mm, in the default time
        // zone and locale.
        String later = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault())
                .format(new java.util.Date(lastServer().getLongValue("time")));
        await(() -> shown(messages).contains("小鹿：还在吗"));
        List<String> rows = shown(messages);
        // The row right before the message must be that divider.
        assertEquals(later, rows.get(rows.indexOf("小鹿：还在吗") - 1));

        // someone else joins: the others see it
        server.data().getJSONObject("imGroups").getJSONObject(ROOM).getJSONArray("members").remove("guest-9001");
        imJoin("guest-9001", "sig-guest-9001");
        await(() -> shown(messages).contains("游客 加入房间"));

        // a tap on an avatar opens the member's page
        holder(messages, shown(messages).indexOf("小鹿：欢迎欢迎")).findViewById(R.id.chat_room_msg_item_avatar).performClick();
        // Read from the application, because the avatar tap starts the page through it.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dranorex.module.group.upowner.view.activity.UpOwnerPageActivity", page.getComponent().getClassName());
        assertEquals("10002", page.getStringExtra("user_id"));
    }

    @Test
    public void aMessageOfTheUsersOtherGroupInTheSamePollKeepsTheRoomsMessage() {
        signIn();
        room = open(ROOM, "部落聊天室");
        RecyclerView messages = room.findViewById(R.id.chat_room_msg_rv);
        await(() -> room.findViewById(R.id.hasLoginSuccessContainer).getVisibility() == View.VISIBLE);

        // 10002 writes in room-g1 (the user's group) and in this room; one poll brings both
        JSONArray all = new JSONArray(new ArrayList<>(server.data().getJSONArray("imMessages")));
        long seq = server.data().getLongValue("imSeq");
        for (String[] to : new String[][]{{"room-g1", "别的部落"}, {ROOM, "同一批"}}) {
            // Each message takes the next seq: with imSeq 5, they get 6 and 7 (msgId batch-6,
            // batch-7), and imSeq becomes 7.
            all.add(JSON.parseObject("{\"msgId\":\"batch-" + (++seq) + "\",\"seq\":" + seq + ",\"from\":\"10002\",\"to\":\""
                    + to[0] + "\",\"type\":\"Group\",\"time\":" + server.clockMillis()
                    + ",\"revoked\":false,\"removedFor\":[],\"elems\":[{\"type\":\"Text\",\"text\":\"" + to[1] + "\"}]}"));
        }
        // imSeq is written first so it covers the new messages before they become visible.
        server.data().put("imSeq", seq);
        server.data().put("imMessages", all);

        await(() -> shown(messages).contains("小鹿：同一批"));
        assertFalse(shown(messages).contains("小鹿：别的部落"));
    }

    @Test
    public void aGroupsRoomOpensWithTheMessagesItsHomeCardShows() {
        signIn();
        room = open("room-g1", "摄影部落聊天室");
        RecyclerView messages = room.findViewById(R.id.chat_room_msg_rv);
        // after the notice, as the senders' profiles come in
        await(() -> shown(messages).toString().endsWith(", 阿木：周末去湖边拍日出吗, 小鹿：算我一个, 阿木：六点集合]"));
    }

    @Test
    public void aGuestGetsTheGuestAccountAndTheLoginLink() {
        // A null name and no sign-in: the screen must fall back to the guest account.
        room = open(ROOM, null);
        await(() -> room.findViewById(R.id.chat_room_noLogin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, room.findViewById(R.id.hasLoginSuccessContainer).getVisibility());
        assertTrue(server.data().getJSONObject("imSessions").containsValue("guest-9001"));
        assertTrue(server.data().getJSONObject("imGroups").getJSONObject(ROOM).getJSONArray("members").contains("guest-9001"));
        assertEquals("1400000001", DYKV.getDefault().getString("im_app_id"));
        assertEquals("游客只能围观，登录后参与聊天", text(room, R.id.chat_room_noLogin));
        // The login link starts its activity from the room, so the room's shadow is asked for it.
        room.findViewById(R.id.chat_room_noLogin).performClick();
        assertEquals("com.dranorex.module.home.activity.RnLoginActivity",
                shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSharedPostIsSentAndItsCardShowsPicturesAndPlaysVideo() throws Exception {
        signIn();
        IModuleChatRoomApi api = DYRouter.getInstance().navigation(IModuleChatRoomApi.class);
        // Sharing starts the room with the post's JSON unchanged in the shareContent extra.
        api.shareToChatRoom(host, ROOM, PICTURES);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PICTURES, intent.getStringExtra("shareContent"));
        room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        RecyclerView messages = room.findViewById(R.id.chat_room_msg_rv);
        await(() -> shown(messages).contains("阿木 分享了图文"));
        // The share goes to the server as a Custom element, not as text.
        await(() -> lastServer().getJSONArray("elems").getJSONObject(0).getString("type").equals("Custom"));

        // the card: pictures, one of them opens the image viewer
        holder(messages, shown(messages).indexOf("阿木 分享了图文")).performClick();
        idle(10);
        RecyclerView pictures = room.findViewById(R.id.share_pic_list);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // A fixed layout makes the list create its item views, so getChildAt(1), the second
        // picture, exists.
        pictures.measure(0, 0);
        pictures.layout(0, 0, 1000, 1000);
        pictures.getChildAt(1).findViewById(R.id.share_pic).performClick();
        assertEquals(ImagePreviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a member shares a video: its card plays it inline
        String video = "{\"code\":\"1000\",\"kind\":\"share\",\"info\":{\"type\":\"2\",\"contentId\":\"c-vod\",\"title\":\"海边\","
                + "\"owner\":{\"nick\":\"小鹿\",\"avatar\":\"\"},\"vod\":{\"fid\":\"v1\",\"cover\":\"\",\"url\":\""
                + server.url() + "/vod/sample.mp4\"}}}";
        memberSendsCustom("10002", "sig-10002-c41e", video);
        await(() -> shown(messages).contains("小鹿 分享了视频"));
        holder(messages, shown(messages).indexOf("小鹿 分享了视频")).performClick();
        // The play container is filled only after the tap, so both its presence and a child are
        // waited for.
        await(() -> room.findViewById(R.id.share_video_play) != null
                && ((ViewGroup) room.findViewById(R.id.share_video_play)).getChildCount() > 0);
    }

    @Test
    public void openingAnotherRoomOverTheOpenOneSwitchesToIt() {
        // a guest in a room with no members to show yet
        DYRouter.getInstance().navigation(IModuleChatRoomApi.class).openChatRoom(host, "1002002", "摄影部落聊天室");
        // The controller is kept so the second open can be delivered as a new intent to the same
        // activity instance.
        org.robolectric.android.controller.ActivityController<ChatRoomActivity> controller =
                Robolectric.buildActivity(ChatRoomActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        room = controller.get();
        await(() -> "摄影部落聊天室".equals(text(room, R.id.chat_room_title)));

        DYRouter.getInstance().navigation(IModuleChatRoomApi.class).openChatRoom(host, ROOM, "部落聊天室");
        controller.newIntent(shadowOf(host).getNextStartedActivity());
        await(() -> "部落聊天室".equals(text(room, R.id.chat_room_title)));
        // After the switch the list holds a single row, not the first room's rows added to the new
        // ones.
        assertEquals(1, shown(room.findViewById(R.id.chat_room_msg_rv)).size());
        assertTrue(server.data().getJSONObject("imGroups").getJSONObject(ROOM).getJSONArray("members").contains("guest-9001"));
    }

    @Test
    public void aRoomThatCannotBeJoinedShowsTheFailureAndCloses() {
        signIn();
        room = open("404404", "没有这个房间");
        await(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        CommonAlertDialog dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        // Only the start of the message is compared, so any text after that prefix is allowed.
        assertTrue(shownOf(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("对不起，加入聊天室群组失败")));
        positive(dialog.getWindow().getDecorView()).performClick();
        assertTrue(room.isFinishing());
        // Cleared so tearDown does not finish the already finishing activity again.
        room = null;
    }

    @Test
    public void anExpiredImSessionIsRenewedBeforeJoining() {
        signIn();
        // Clearing all sessions invalidates the IM login from signIn, so the join can only succeed
        // after a new login, which adds a session for 10001 again.
        server.data().getJSONObject("imSessions").clear();
        room = open(ROOM, "部落聊天室");
        await(() -> room.findViewById(R.id.hasLoginSuccessContainer).getVisibility() == View.VISIBLE);
        assertTrue(server.data().getJSONObject("imSessions").containsValue("10001"));
        assertTrue(IMKit.loggedIn);
    }

    /** Runs the main looper with its clock going on, until done. */
    private static void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            idle(10);
        }
    }

    private void signIn() {
        // passwordLogin answers "ok" on success; the IM login follows it, hence the wait.
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        await(() -> IMKit.loggedIn);
    }

    /** Opens the room as the app's callers do, through the router. */
    private ChatRoomActivity open(String id, String name) {
        DYRouter.getInstance().navigation(IModuleChatRoomApi.class).openChatRoom(host, id, name);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The room id must travel in the chat_room_id extra.
        assertEquals(id, intent.getStringExtra("chat_room_id"));
        return Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View holder(RecyclerView list, int position) {
        // Scrolling first makes the list bind the row, which is needed before a view holder exists
        // for it.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first text of each row of the list, as shown. */
    private static List<String> shown(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // An exact 1000 × 100000 size lays out every row that fits in that height as a child. The
        // rows come back in layout order, with "" for a row that has no text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = shownOf(list.getChildAt(i));
            rows.add(texts.isEmpty() ? "" : texts.get(0));
        }
        return rows;
    }

    /**
     * Depth first, with a view's own text before its children's texts; empty TextViews are
     * skipped.
     */
    private static List<String> shownOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Searches children from last to first, so it returns the last visible Button in tree order,
     * or null if there is none. Only the button's own visibility is checked, not its parents'.
     */
    private static View positive(View view) {
        if (view instanceof android.widget.Button && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = positive(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JSONObject lastServer() {
        JSONArray messages = server.data().getJSONArray("imMessages");
        // Expects at least one message on the server; an empty list makes the index -1 and throws.
        return messages.getJSONObject(messages.size() - 1);
    }

    private String lastServerText() {
        return lastServer().getJSONArray("elems").getJSONObject(0).getString("text");
    }

    /** Another member on their own phone: logs in to IM and sends a text to the room. */
    private void memberSends(String id, String sig, String text) throws Exception {
        // The text is concatenated into the JSON unescaped, so it must not contain a double quote
        // or backslash. Each call logs in again for a fresh session.
        post("/im/send", "application/json", "{\"type\":\"Group\",\"to\":\"" + ROOM + "\",\"elems\":[{\"type\":\"Text\",\"text\":\""
                + text + "\"}]}", imLogin(id, sig));
    }

    private void memberSendsCustom(String id, String sig, String data) throws Exception {
        // Custom elements carry their payload as Base64 of the UTF-8 bytes.
        String encoded = java.util.Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
        post("/im/send", "application/json", "{\"type\":\"Group\",\"to\":\"" + ROOM + "\",\"elems\":[{\"type\":\"Custom\",\"data\":\""
                + encoded + "\"}]}", imLogin(id, sig));
    }

    private void imJoin(String id, String sig) throws Exception {
        post("/im/group/join", "application/x-www-form-urlencoded", "groupId=" + ROOM, imLogin(id, sig));
    }

    private String imLogin(String id, String sig) throws Exception {
        // The session is read from data.session of the login response; the login itself is sent
        // without a session header.
        return JSON.parseObject(post("/im/login", "application/x-www-form-urlencoded",
                "identifier=" + id + "&userSig=" + sig, null)).getJSONObject("data").getString("session");
    }

    private String post(String path, String type, String body, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        // Only the login call passes null and so goes without the im-session header.
        if (session != null) {
            connection.setRequestProperty("im-session", session);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body in one piece. On an error
            // status, getInputStream throws instead of returning the body.
            return in.useDelimiter("\\A").next();
        }
    }
}
