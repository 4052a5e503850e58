/*
 * Exercises one-to-one chat from end to end. The setting provider from the router starts
 * ChatActivity, which is built from the recorded Intent, and the IM kit talks to a TribeServer
 * whose data() store holds imSessions and imMessages. Tests assert on both sides: the chat's
 * adapter and views, and the JSON records on the server. Each of those is awaited because sends
 * and receipts are asynchronous. peerSends and post play user 10002 by calling the server's HTTP
 * endpoints directly with a separate IM session. setUp and tearDown log out, and tearDown idles so
 * pending IM work settles before the next test.
 */
package com.dranorex.module.msgcenter;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalroro.tribe.module.setting.api.IModuleSettingProvider;
import com.dranorex.im.IMKit;
import com.dranorex.im.modules.message.MessageInfo;
import com.dranorex.module.msgcenter.adapter.MessageListAdapter;
import com.dranorex.module.msgcenter.chat.ChatActivity;
import com.dranorex.module.msgcenter.chat.layout.message.MessageLayout;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.tribe.module.setting.R;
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

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;

import static com.evmeto.sdk.user.AccountTest.await;
import static com.evmeto.sdk.user.AccountTest.idle;
import static com.evmeto.sdk.user.AccountTest.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Private chat as the app opens it: IModuleSettingProvider.openSettingPage(WithParams) from the
 * router starts ChatActivity; messages go through the IM kit and the IM SDK replacement to the
 * server replacement, where the peer (10002) reads and writes as another device would.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    private TribeServer server;
    /**
     * Application context, used both to start chats through the provider and to read the starts it
     * records.
     */
    private Application app;

    @Before
    public void setUp() {
        server = TribeServer.start();
        app = RuntimeEnvironment.getApplication();
        UserKit.logout();
    }

    @After
    public void tearDown() {
        UserKit.logout();
        // Lets pending work from the logout finish before the next test starts.
        idle(10);
    }

    @Test
    public void theUsersSessionLogsInToImAndOut() {
        // IMKit.loggedIn is static. App login starts the IM login asynchronously, and that login
        // registers a server session whose value is the uid.
        assertFalse(IMKit.loggedIn);
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        await(() -> IMKit.loggedIn);
        assertTrue(server.data().getJSONObject("imSessions").containsValue("10001"));

        UserKit.logout();
        // Logout clears the client flag at once, but the server session disappears asynchronously,
        // so that is awaited.
        assertFalse(IMKit.loggedIn);
        await(() -> !server.data().getJSONObject("imSessions").containsValue("10001"));
    }

    @Test
    public void aChatShowsHistoryFollowStateAndSendsAndReceivesText() throws Exception {
        // With relation "0" the follow button appears; the image test passes "1" and expects it
        // hidden.
        ChatActivity chat = openChat("0", null, null);
        MessageListAdapter adapter = adapter(chat);
        TextView follow = chat.findViewById(R.id.follow_status);

        assertEquals("小鹿", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        await(() -> follow.getVisibility() == View.VISIBLE);
        // Seeded history from the server; texts skips adapter item 0.
        await(() -> adapter.getItemCount() >= 3);
        assertTrue(texts(adapter).containsAll(java.util.Arrays.asList("你好呀", "你好")));

        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("周末去爬山吗");
        chat.findViewById(R.id.chat_send_btn).performClick();
        // Waiting for the success status first ensures the server has stored the message before
        // its record is read.
        await(() -> last(adapter).getStatus() == MessageInfo.MSG_STATUS_SEND_SUCCESS);
        JSONObject sent = lastServerMessage();
        assertEquals("10001", sent.getString("from"));
        assertEquals("10002", sent.getString("to"));
        assertEquals("周末去爬山吗", sent.getJSONArray("elems").getJSONObject(0).getString("text"));

        // The peer's message reaches the adapter with no action in the chat; the last item is then
        // the received text from 10002.
        peerSends("好呀，几点？");
        await(() -> "好呀，几点？".equals(text(last(adapter))));
        assertEquals("10002", last(adapter).getFromUser());

        // Following from the chat adds 10002 to 10001's follows on the server and hides the
        // button.
        follow.performClick();
        await(() -> follow.getVisibility() == View.GONE);
        assertTrue(server.data().getJSONObject("follows").getJSONArray("10001").contains("10002"));
    }

    @Test
    public void reachingTheTopLoadsTheOlderPage() {
        JSONArray messages = server.data().getJSONArray("imMessages");
        // Seeds 25 messages from 10003. Each gets a seq one above the stored imSeq, which is
        // written back so later sends keep counting upward. Times rise by 1 ms per message, so
        // order matches i.
        for (int i = 0; i < 25; i++) {
            long seq = server.data().getLongValue("imSeq") + 1;
            server.data().put("imSeq", seq);
            messages.add(JSON.parseObject("{\"msgId\":\"page-" + i + "\",\"seq\":" + seq + ",\"from\":\"10003\",\"to\":\"10001\","
                    + "\"type\":\"C2C\",\"time\":" + (1700000000000L + i) + ",\"revoked\":false,\"removedFor\":[],"
                    + "\"elems\":[{\"type\":\"Text\",\"text\":\"第" + i + "条\"}]}"));
        }
        passwordLogin("13800000001", "tribe-pass-1");
        await(() -> IMKit.loggedIn);
        DYRouter.getInstance().navigation(IModuleSettingProvider.class).openSettingPage(app, "10003", "老王", "1");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MessageListAdapter adapter = adapter(chat);
        // The first page holds 21 items: item 0 plus the 20 newest messages, 第5条 to 第24条.
        // Scrolling to the top loads the older 5, giving 26 items with 第0条 at item 1.
        await(() -> adapter.getItemCount() == 21);
        assertEquals("第5条", text(adapter.getItem(1)));

        MessageLayout list = chat.findViewById(R.id.msg_content);
        list.smoothScrollToPosition(0);
        await(() -> adapter.getItemCount() == 26);
        assertEquals("第0条", text(adapter.getItem(1)));
    }

    @Test
    public void imageAndShareMessagesAreSentAndShown() throws Exception {
        // With both text and share given, the share is sent as a custom message and then the text,
        // so the share is second last.
        ChatActivity chat = openChat("1", "看看这个", "{\"title\":\"山顶日出\",\"content\":\"早起的收获\",\"cover\":\"\"}");
        MessageListAdapter adapter = adapter(chat);
        await(() -> "看看这个".equals(text(last(adapter))) && last(adapter).getStatus() == MessageInfo.MSG_STATUS_SEND_SUCCESS);
        MessageInfo share = adapter.getItem(adapter.getItemCount() - 2);
        assertEquals(MessageInfo.MSG_TYPE_CUSTOM, share.getMsgType());
        // The custom element's data is Base64 of UTF-8 JSON that holds a kind and the share info.
        JSONObject wrapper = JSON.parseObject(new String(java.util.Base64.getDecoder().decode(
                serverMessage(share.getId()).getJSONArray("elems").getJSONObject(0).getString("data")), StandardCharsets.UTF_8));
        assertEquals("share", wrapper.getString("kind"));
        assertEquals("山顶日出", wrapper.getJSONObject("info").getString("title"));
        // shownTexts checks that the share card's content is actually visible in the list, not
        // just present in the data.
        await(() -> shownTexts(chat.findViewById(R.id.msg_content)).contains("早起的收获"));
        assertEquals(View.GONE, chat.findViewById(R.id.follow_status).getVisibility());

        // The image button starts the picker for a result; the result is fed back with
        // receiveResult instead of running the picker.
        chat.findViewById(R.id.chat_image_btn).performClick();
        assertEquals(ImagePickerActivity.class.getName(),
                shadowOf(chat).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        File image = File.createTempFile("pick", ".png");
        // The picked file is 7 bytes long, and the final download from the message's URL must
        // return exactly those 7 bytes.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        ImageItem item = new ImageItem();
        item.path = image.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), ImagePickerActivity.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePickerActivity.EXTRA_RESULT_ITEMS, items));
        await(() -> last(adapter).getMsgType() == MessageInfo.MSG_TYPE_IMAGE
                && last(adapter).getStatus() == MessageInfo.MSG_STATUS_SEND_SUCCESS);
        String url = serverMessage(last(adapter).getId()).getJSONArray("elems").getJSONObject(0).getString("url");
        HttpURLConnection download = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(7, download.getInputStream().readAllBytes().length);
    }

    @Test
    public void aLongPressCopiesRecallsAndDeletesAndAFailedSendIsRetried() throws Exception {
        ChatActivity chat = openChat("1", "复制我", null);
        MessageListAdapter adapter = adapter(chat);
        await(() -> last(adapter).getStatus() == MessageInfo.MSG_STATUS_SEND_SUCCESS);
        MessageInfo mine = last(adapter);

        // popAction long-presses the newest message and chooses the named menu entry.
        popAction(chat, adapter, "复制");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制我", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        popAction(chat, adapter, "撤回");
        // A recall changes the same MessageInfo to revoked, marks the server record revoked, and
        // replaces the row with a tip.
        await(() -> mine.getStatus() == MessageInfo.MSG_STATUS_REVOKE);
        assertTrue(serverMessage(mine.getId()).getBooleanValue("revoked"));
        await(() -> shownTexts(chat.findViewById(R.id.msg_content)).contains("你撤回了一条消息"));

        int before = adapter.getItemCount();
        popAction(chat, adapter, "删除");
        // Deleting removes the row from the adapter at once. The server records the removal for
        // 10001 asynchronously, so that is awaited.
        assertEquals(before - 1, adapter.getItemCount());
        await(() -> serverMessage(mine.getId()).getJSONArray("removedFor").contains("10001"));

        // the IM session expires: the send fails; after a new IM login the retry goes through
        server.data().getJSONObject("imSessions").clear();
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("再试一次");
        chat.findViewById(R.id.chat_send_btn).performClick();
        // The client still thinks it is logged in, so the send is attempted and fails.
        await(() -> last(adapter).getStatus() == MessageInfo.MSG_STATUS_SEND_FAIL);
        // Gives the failed row time to render its status icon before it is looked up.
        idle(10);
        View failIcon = row(chat, adapter.getItemCount() - 1).findViewById(R.id.message_status_iv);
        assertEquals(View.VISIBLE, failIcon.getVisibility());
        java.util.concurrent.atomic.AtomicBoolean relogged = new java.util.concurrent.atomic.AtomicBoolean();
        // Logs in to IM again directly with 10001's signature. onError is left empty, so a failed
        // login shows up as a timeout in the await below.
        IMKit.login("10001", "sig-10001-7f3a", new com.dranorex.im.base.IMKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                relogged.set(true);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
        await(relogged::get);
        // Tapping the fail icon resends the same message, which now succeeds and becomes the
        // newest server record.
        failIcon.performClick();
        await(() -> last(adapter).getStatus() == MessageInfo.MSG_STATUS_SEND_SUCCESS);
        assertEquals("再试一次", lastServerMessage().getJSONArray("elems").getJSONObject(0).getString("text"));
    }

    @Test
    public void recallIsNotOfferedForThePeersMessages() {
        ChatActivity chat = openChat("1", null, null);
        MessageListAdapter adapter = adapter(chat);
        await(() -> texts(adapter).contains("你好呀"));
        // texts starts at adapter item 1, so the adapter index is the list index plus one.
        MessageInfo peers = adapter.getItem(texts(adapter).indexOf("你好呀") + 1);

        ((MessageLayout) chat.findViewById(R.id.msg_content)).showItemPopMenu(0, peers);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("[复制, 删除]", java.util.Arrays.toString(shadowOf(dialog).getItems()));
    }

    @Test
    public void aNewChatClosesTheOpenOneEvenAfterTheOldOneIsDestroyed() {
        org.robolectric.android.controller.ActivityController<ChatActivity> first =
                Robolectric.buildActivity(ChatActivity.class, chatIntent("10002")).setup();
        org.robolectric.android.controller.ActivityController<ChatActivity> second =
                Robolectric.buildActivity(ChatActivity.class, chatIntent("10003")).setup();
        // Opening a second chat finishes the first. The third chat still finishes the second after
        // the first has been destroyed.
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        Robolectric.buildActivity(ChatActivity.class, chatIntent("10004")).setup();
        assertTrue(second.get().isFinishing());
    }

    private Intent chatIntent(String uid) {
        // Uses the uid as both the chat id and the display name, with relation "1"; nobody is
        // logged in here.
        DYRouter.getInstance().navigation(IModuleSettingProvider.class).openSettingPage(app, uid, uid, "1");
        return shadowOf(app).getNextStartedActivity();
    }

    /** Logs in 10001 and opens the chat with 10002 as the app's callers do. */
    private ChatActivity openChat(String relation, String text, String share) {
        // Each caller waits for the IM login, since the chat needs it to load history and send.
        assertEquals("ok", passwordLogin("13800000001", "tribe-pass-1"));
        await(() -> IMKit.loggedIn);
        IModuleSettingProvider provider = DYRouter.getInstance().navigation(IModuleSettingProvider.class);
        // Without text or share the plain entry is used; otherwise the WithParams variant carries
        // them into the chat.
        if (text == null && share == null) {
            provider.openSettingPage(app, "10002", "小鹿", relation);
        } else {
            provider.openSettingPageWithParams(app, "10002", "小鹿", relation, text, share);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static MessageListAdapter adapter(ChatActivity chat) {
        return (MessageListAdapter) ((MessageLayout) chat.findViewById(R.id.msg_content)).getAdapter();
    }

    private static MessageInfo last(MessageListAdapter adapter) {
        // Assumes the adapter is not empty; with no items this asks for index -1.
        return adapter.getItem(adapter.getItemCount() - 1);
    }

    private static String text(MessageInfo info) {
        // Returns null for a null message or for any element that is not a text element, such as
        // images or custom shares.
        return info != null && info.getElement() instanceof com.tencent.imsdk.TIMTextElem
                ? ((com.tencent.imsdk.TIMTextElem) info.getElement()).getText() : null;
    }

    private static ArrayList<String> texts(MessageListAdapter adapter) {
        ArrayList<String> texts = new ArrayList<>();
        // Starts at 1 to skip adapter item 0, which carries no message text.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            texts.add(text(adapter.getItem(i)));
        }
        return texts;
    }

    private static View row(ChatActivity chat, int position) {
        MessageLayout list = chat.findViewById(R.id.msg_content);
        // Scrolls first so the row gets bound, then waits for its holder, because the binding is
        // not immediate.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the newest message and picks an action of its menu. */
    private static void popAction(ChatActivity chat, MessageListAdapter adapter, String action) {
        View row = row(chat, adapter.getItemCount() - 1);
        // A revoked message shows a tip view in place of its content, so the long press has to
        // target that tip.
        View target = last(adapter).getStatus() == MessageInfo.MSG_STATUS_REVOKE
                ? row.findViewById(R.id.chat_tips_tv) : row.findViewById(R.id.msg_content_fl);
        assertTrue(target.performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item is chosen by its label. If the label is missing, indexOf gives -1.
        shadowOf(dialog).clickOnItem(java.util.Arrays.asList(shadowOf(dialog).getItems()).indexOf(action));
        idle(10);
    }

    /**
     * Collects the text of visible TextViews depth-first. An invisible or gone view is skipped
     * along with all of its children.
     */
    private static ArrayList<String> shownTexts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private JSONObject lastServerMessage() {
        JSONArray messages = server.data().getJSONArray("imMessages");
        // The newest record on the server; assumes imMessages is not empty.
        return messages.getJSONObject(messages.size() - 1);
    }

    private JSONObject serverMessage(String msgId) {
        // Linear search by msgId; returns null when no record matches.
        for (Object o : server.data().getJSONArray("imMessages")) {
            if (((JSONObject) o).getString("msgId").equals(msgId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** 10002 on their own phone: logs in to IM and sends a text to 10001. */
    private void peerSends(String text) throws Exception {
        // Logs in with a form-encoded body and takes the session from data.session. That session
        // is sent with the message, so it comes from 10002 and not from the app's user.
        String session = JSON.parseObject(post("/im/login", "application/x-www-form-urlencoded",
                "identifier=10002&userSig=sig-10002-c41e", null)).getJSONObject("data").getString("session");
        post("/im/send", "application/json", "{\"type\":\"C2C\",\"to\":\"10001\",\"elems\":[{\"type\":\"Text\",\"text\":\""
                + text + "\"}]}", session);
    }

    /**
     * Posts a body to the server and returns the whole response as a string; the \A delimiter
     * makes Scanner read to the end of input. The im-session header is sent only when a session is
     * given, and HttpURLConnection throws from getInputStream on an error status.
     */
    private String post(String path, String type, String body, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        if (session != null) {
            connection.setRequestProperty("im-session", session);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
