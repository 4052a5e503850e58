/*
 * Each test opens an H5 page at TribeServer's URL through the router and takes the DYH5Bridge
 * registered on the page's WebView. It then drives the bridge as page JS would. call runs
 * dispatchInvocation on a thread named JavaBridge, and reply polls the last evaluated script until
 * it starts with the callback or event prefix, then parses the JSON argument. The calls counter
 * numbers the callback ids. Tests cover the App, User, Storage, Toast, System, Request, Tracker,
 * WebView, Push, File and Router namespaces and the bridge's error codes. tearDown logs the user
 * out after every test.
 */
package com.evmeto.module.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.home.view.HomeActivity;
import com.evmeto.api.h5.IModuleH5Provider;
import com.evmeto.api.h5.util.WebUtils;
import com.evmeto.api.push.IModulePushProvider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.module.bridge.h5.DYH5Bridge;
import com.evmeto.module.h5.R;
import com.evmeto.module.h5.config.H5DomainWhiteListConfigInit;
import com.evmeto.push.StandInPushProvider;
import com.evmeto.sdk.bridge.DYBridgeCallback;
import com.evmeto.sdk.dot2.DYPointManager;
import com.evmeto.sdk.user.AccountTest;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.tribe.chatroom.view.ChatRoomActivity;
import com.waiji.tribe.server.TribeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import tv.douyu.lib.ui.webview.ProgressWebView;
import tv.douyu.misc.helper.SpHelper;
import tv.douyu.view.activity.webview.H5WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "DYBridge" JS object as a page uses it: an H5 page of the server replacement is opened
 * through the router's IModuleH5Provider, and the page's calls (DYBridge.dispatchInvocation /
 * dispatchEvent) are made here; the shadow WebView runs no JS, so each answer is read from the
 * script the bridge hands the WebView (DYJSBridge.invokeCallback / invokeEvent).
 */
@RunWith(RobolectricTestRunner.class)
public class DYBridgeTest {

    /**
     * A field initializer, so the server is running before setUp builds the page URL from
     * server.url().
     */
    private final TribeServer server = TribeServer.start();
    private Application app;
    private H5WebActivity page;
    private ProgressWebView webView;
    private DYH5Bridge bridge;
    /**
     * JUnit makes a new instance for each test, so each test's callback ids start again at cb1.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The URL is on the server's own host, which the white list tests below treat as allowed.
        DYRouter.getInstance().navigation(IModuleH5Provider.class).openWebPage(app, server.url() + "/h5/help/center");
        Intent intent = shadowOf(app).getNextStartedActivity();
        page = Robolectric.buildActivity(H5WebActivity.class, intent).setup().get();
        webView = page.findViewById(R.id.webView);
        // The cast to DYH5Bridge lets the tests call dispatchInvocation and dispatchEvent directly
        // on the object the page would reach.
        bridge = (DYH5Bridge) shadowOf(webView).getJavascriptInterface("DYBridge");
    }

    @After
    public void tearDown() {
        // Logging out after every test keeps one test's login from reaching the next test's User
        // calls.
        UserKit.logout();
    }

    /** The page calls namespace.method with params and gets the reply {"code","msg","data"}. */
    private JSONObject call(String namespace, String method, String params) {
        // The counter is pre-incremented, so the first call of a test uses "cb1".
        String id = "cb" + (++calls);
        // a page's calls come on the WebView's JS thread
        Thread js = new Thread(() -> bridge.dispatchInvocation(namespace, method, params, id), "JavaBridge");
        // The thread is never joined. reply waits for the script instead, so a call that never
        // answers fails through await's timeout.
        js.start();
        // The prefix ends with the comma after the id, so what follows it is the JSON argument.
        return reply("DYJSBridge.invokeCallback(\"" + id + "\",");
    }

    private JSONObject reply(String prefix) {
        // Only the last evaluated script is inspected, so a reply is seen only while no later
        // script has replaced it.
        await(() -> {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            return js != null && js.startsWith(prefix);
        });
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The prefix and the final ")" are cut away. For example,
        // DYJSBridge.invokeCallback("cb1",{"code":0}) with the cb1 prefix leaves {"code":0} to
        // parse.
        return JSONObject.parseObject(js.substring(prefix.length(), js.length() - 1));
    }

    /**
     * Polls for up to 10000 ms, idling the main looper every 10 ms. Any exception, including an
     * interrupted sleep, is rethrown as AssertionError, so callers need no throws clause.
     */
    private static void await(Callable<Boolean> done) {
        try {
            long end = java.lang.System.currentTimeMillis() + 10000;
            while (!done.call() && java.lang.System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The condition is checked once more after the loop, so one that turns true right at
            // the deadline still passes.
            assertTrue("timed out", done.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The start's config step for the H5 domain white list, run for this app start (the config
     * task runs each stage once a process, and the tests share one).
     */
    public static void startConfigs() {
        // Runs the config step directly, then waits until the domain list has been stored in
        // SpHelper. It is public static so H5PageTest can load the same list.
        new H5DomainWhiteListConfigInit().init();
        await(() -> !new SpHelper().getString(WebUtils.DOMAIN_LIST_KEY).isEmpty());
    }

    @Test
    public void appInfoIsForPagesOfTheWhiteListTheStartFetches() throws Exception {
        // The white list must be stored first, because appInfo answers only pages on it.
        startConfigs();
        JSONObject info = call("App", "appInfo", "{}");
        assertEquals(0, info.getIntValue("code"));
        assertEquals(app.getPackageName(), info.getJSONObject("data").getString("bundleID"));
        assertFalse(info.getJSONObject("data").getString("did").isEmpty());

        // This page is on a host outside the white list. The page, WebView and bridge are rebuilt
        // for it, so the following calls reach the new page's bridge.
        DYRouter.getInstance().navigation(IModuleH5Provider.class).openWebPage(app, "https://other.site.example/h5/help/center");
        page = Robolectric.buildActivity(H5WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        webView = page.findViewById(R.id.webView);
        bridge = (DYH5Bridge) shadowOf(webView).getJavascriptInterface("DYBridge");
        // The same appInfo call now answers ERROR_PERMISSION, and getToken is refused the same
        // way.
        assertEquals(DYBridgeCallback.ERROR_PERMISSION, call("App", "appInfo", "{}").getIntValue("code"));
        assertEquals(DYBridgeCallback.ERROR_PERMISSION, call("User", "getToken", "{}").getIntValue("code"));
    }

    @Test
    public void appAnswersServerTimeChannelAndVersion() {
        long now = java.lang.System.currentTimeMillis() / 1000;
        // serverTime is in seconds and must land within 60 seconds of the local clock.
        assertTrue(Math.abs(call("App", "serverTime", "{}").getJSONObject("data").getLongValue("serverTime") - now) < 60);
        assertNotNull(call("App", "channelId", "{}").getJSONObject("data").getString("channelId"));
        assertEquals(0, call("App", "versionCode", "{}").getIntValue("code"));
    }

    @Test
    public void aPageLogsInWithAnSmsCodeAndHearsTheLoginChanges() throws Exception {
        startConfigs();
        // Registers the listener before any login. Each later login or logout then produces an
        // invokeEvent for "login1", with isLogin "1" or "0".
        bridge.dispatchEvent("User", "onLoginChanged", "{\"eventId\":\"login1\"}", "login1");
        String phone = "{\"phoneNum\":\"13900000003\",\"areaCode\":\"86\"";

        // sending the code is no login yet: the page hears no change
        assertEquals(0, call("User", "loginCaptchaSend", phone + "}").getIntValue("code"));
        // The server records every sent code under "login <area code> <phone>", which lets the
        // test read the code back.
        String code = server.data().getJSONObject("sentCodes").getString("login 86 13900000003");
        // Runs on the test thread under the id "in", and its callback is not awaited. The test
        // waits for the login event instead.
        bridge.dispatchInvocation("User", "loginCaptcha", phone + ",\"captcha\":\"" + code + "\"}", "in");
        // isLogin in the event data is the string "1", not a boolean.
        assertEquals("1", reply("DYJSBridge.invokeEvent(\"login1\",").getJSONObject("data").getString("isLogin"));
        assertTrue(call("User", "isLogin", "{}").getJSONObject("data").getBooleanValue("isLogin"));
        assertEquals("86 13900000003", call("User", "getUserInfo", "{}").getJSONObject("data").getString("phone"));

        // logged out from the page's JS thread while home, whose avatar follows the login, is open
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DYRouter.getInstance().navigation(IModuleHomeApi.class).openHomeWithContext(caller);
        Robolectric.buildActivity(HomeActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        // call() is not used here, so the "out" callback is not awaited. The test waits for the
        // logout event instead.
        new Thread(() -> bridge.dispatchInvocation("User", "logout", "{}", "out"), "JavaBridge").start();
        assertEquals("0", reply("DYJSBridge.invokeEvent(\"login1\",").getJSONObject("data").getString("isLogin"));
        assertFalse(UserInfoManger.getInstance().isLoggedIn());
        // offLoginChanged with the same event id unregisters the listener and answers code 0.
        assertEquals(0, call("User", "offLoginChanged", "{\"eventId\":\"login1\"}").getIntValue("code"));
    }

    @Test
    public void aLoggedInPageReadsAndChangesTheUser() throws Exception {
        startConfigs();
        // The account logged in here has the city 北京 on the server, as the asserts below read
        // back.
        AccountTest.passwordLogin("13800000001", "tribe-pass-1");

        assertEquals(UserInfoManger.getInstance().getAccessToken(),
                call("User", "getToken", "{}").getJSONObject("data").getString("token"));
        assertEquals("北京", call("User", "getUserInfo", "{}").getJSONObject("data").getString("city"));
        assertEquals(0, call("User", "setUserInfo", "{\"city\":\"上海\"}").getIntValue("code"));
        assertEquals("上海", UserInfoManger.getInstance().getUserField("city"));
        // A second setUserInfo with the city the user already has answers ERROR_PARAMS_NOT_FOUND.
        // Once the user is logged out, any setUserInfo gets that same code.
        assertEquals(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, call("User", "setUserInfo", "{\"city\":\"上海\"}").getIntValue("code"));

        UserKit.logout();
        assertEquals(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, call("User", "setUserInfo", "{\"city\":\"广州\"}").getIntValue("code"));
    }

    @Test
    public void storageKeepsWhatAPageSetsUntilItIsRemoved() {
        call("Storage", "set", "{\"key\":\"color\",\"value\":\"blue\"}");
        assertEquals("blue", call("Storage", "get", "{\"key\":\"color\"}").getJSONObject("data").getString("value"));
        call("Storage", "remove", "{\"key\":\"color\"}");
        // After remove, the data's value is absent or JSON null, and getString returns null for
        // either.
        assertNull(call("Storage", "get", "{\"key\":\"color\"}").getJSONObject("data").getString("value"));
        // A set with no key answers ERROR_PARAMS_NOT_FOUND.
        assertEquals(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, call("Storage", "set", "{\"value\":\"x\"}").getIntValue("code"));
    }

    @Test
    public void toastAndLoadingDialogShowOverThePage() {
        // call() returns once the callback script is evaluated. By then the toast has been shown,
        // so ShadowToast can read its text.
        call("Toast", "showToast", "{\"msg\":\"saved\",\"position\":0}");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        assertEquals(0, call("Toast", "showLoading", "{\"msg\":\"wait\"}").getIntValue("code"));
        // The loading dialog is added by a fragment transaction. Executing pending transactions
        // commits it before the lookup by the "bridge_dialog_tag" tag.
        page.getSupportFragmentManager().executePendingTransactions();
        DialogFragment loading = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("bridge_dialog_tag");
        assertTrue(loading.getDialog().isShowing());
        call("Toast", "hideLoading", "{}");
        // The hide is also a transaction, so it is committed before the tag lookup can find
        // nothing.
        page.getSupportFragmentManager().executePendingTransactions();
        assertNull(page.getSupportFragmentManager().findFragmentByTag("bridge_dialog_tag"));
    }

    @Test
    public void systemAnswersDeviceAppsClipboardAndScreen() {
        assertEquals("Android", call("System", "getDeviceInfo", "{}").getJSONObject("data").getString("systemName"));
        // The test app's own package counts as installed, and an unknown one does not.
        assertTrue(call("System", "isInstall", "{\"package\":\"" + app.getPackageName() + "\"}").getJSONObject("data").getBooleanValue("install"));
        assertFalse(call("System", "isInstall", "{\"package\":\"no.such.app\"}").getJSONObject("data").getBooleanValue("install"));
        // For a package that isn't installed, openApp reports the failure in msg and not in data.
        assertEquals("app not install", call("System", "openApp", "{\"package\":\"no.such.app\"}").getString("msg"));

        call("System", "copyText", "{\"text\":\"copied\"}");
        // copyText puts the text in the first item of the clipboard's primary clip.
        assertEquals("copied", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(call("System", "getScreenSize", "{}").getJSONObject("data").getIntValue("screenWidth") > 0);
    }

    @Test
    public void locateAnswersTheFixOfTheLocationService() {
        // locateCoordinate reads what is set up here: both permissions granted, the network
        // provider enabled, and one fix simulated on it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        shadowOf(locationManager).simulateLocation(fix);

        JSONObject data = call("System", "locateCoordinate", "{}").getJSONObject("data");

        assertEquals(116.4, data.getDoubleValue("longitude"), 1e-6);
        assertEquals(39.9, data.getDoubleValue("latitude"), 1e-6);
    }

    @Test
    public void fetchDataAsksTheGivenHostWithTheAuthTypeAndAnswersItsText() {
        // With authType 1 and text to post, the host's response echoes the posted text.
        JSONObject added = call("Request", "fetchData", "{\"host\":\"https://h5.site.example\",\"path\":\"h5api/notices\","
                + "\"authType\":1,\"postParams\":{\"text\":\"from bridge\"}}");
        assertTrue(added.toString(), added.getJSONObject("data").getString("response").contains("from bridge"));

        // The same request with no authType and an empty text makes the host answer its own error
        // 1001 inside the response string.
        JSONObject refused = call("Request", "fetchData", "{\"host\":\"https://h5.site.example\",\"path\":\"h5api/notices\","
                + "\"postParams\":{\"text\":\"\"}}");
        // the answer is the host's text as it is, its error included
        assertTrue(refused.toString(), refused.getJSONObject("data").getString("response").contains("1001"));
        // getNetConfig answers serverType 0 in this setup.
        assertEquals(0, call("Request", "getNetConfig", "{}").getJSONObject("data").getIntValue("serverType"));
    }

    @Test
    public void trackerEventsAndPerformanceReachTheDotServer() throws Exception {
        try {
            trackFromThePage();
        } finally {
            // the dot manager keeps the dispatch thread of the first start it served, while a
            // phone's process starts once: let the next test's start serve it its own
            Field dotManager = DYPointManager.class.getDeclaredField("sInstance");
            // Reflection clears the private static singleton so the next DYPointManager access
            // builds a new one. It sits in finally so it runs even when an assertion fails.
            dotManager.setAccessible(true);
            dotManager.set(null, null);
        }
    }

    private void trackFromThePage() {
        // The array is the server's live list, so its size is taken first and only dots added
        // after that point are examined.
        JSONArray dots = server.data().getJSONArray("dots");
        int before = dots.size();

        // One performance dot plus nine events, h5.1.2 through h5.1.10, make the 10 dots awaited
        // below.
        call("Tracker", "performance", "{\"key\":\"h5.1.1\",\"ext\":{\"load\":\"850\"}}");
        for (int i = 2; i <= 10; i++) {
            assertEquals(0, call("Tracker", "event", "{\"key\":\"h5.1." + i + "\"}").getIntValue("code"));
        }
        // Dots reach the server from the dot manager's dispatch thread, so their arrival is polled
        // rather than assumed.
        await(() -> dots.size() >= before + 10);

        boolean performance = false;
        // performance becomes true if any new dot has ext exactly {"load":"850"} and ac "h5".
        for (Object dot : dots.subList(before, dots.size())) {
            performance |= "{\"load\":\"850\"}".equals(((JSONObject) dot).getString("ext"))
                    && "h5".equals(((JSONObject) dot).getString("ac"));
        }
        assertTrue(dots.toString(), performance);
        // An event without a key answers ERROR_PARAMS_NOT_FOUND.
        assertEquals(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, call("Tracker", "event", "{}").getIntValue("code"));
    }

    @Test
    public void webViewCallsSetTheTitleAndRightButtonAndClose() {
        call("WebView", "setTitle", "{\"title\":\"From page\"}");
        assertEquals("From page", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());

        // This is the id that setRightButton is about to use. After setTitle, calls is 1, so the
        // id is "cb2", and clicking the button answers that same id again.
        String id = "cb" + (calls + 1);
        call("WebView", "setRightButton", "{\"title\":\"Rules\"}");
        TextView right = page.findViewById(R.id.btn_right);
        assertEquals("Rules", right.getText().toString());
        // This call's own callback becomes the last evaluated script. The script read after the
        // click can therefore only be the button's answer.
        call("WebView", "setRefreshOnLogin", "{\"refresh\":true}");
        right.performClick();
        // Waits for the click to send a new invokeCallback under the setRightButton id.
        reply("DYJSBridge.invokeCallback(\"" + id + "\",");

        call("WebView", "exit", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void pushTagsGoToThePushProvider() {
        // The push provider the router returns keeps the tags it is given, so the test reads them
        // back from it.
        StandInPushProvider push = (StandInPushProvider) DYRouter.getInstance().navigation(IModulePushProvider.class);
        call("Push", "addTag", "{\"tagId\":\"group_7\"}");
        assertTrue(push.getTags().contains("group_7"));

        call("Push", "addTag", "{\"tagId\":\"group_8\"}");
        call("Push", "removeTag", "{\"tagId\":\"group_8\"}");
        assertFalse(push.getTags().contains("group_8"));
        assertTrue(push.getTags().contains("group_7"));
    }

    @Test
    public void aBase64ImageIsSavedToTheGallery() {
        // A 4x4 ARGB bitmap is compressed to PNG at quality 100. NO_WRAP keeps line breaks out of
        // the JSON string.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String img = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        // Type 1 with Base64 PNG data makes the bridge write a file and answer its path.
        JSONObject saved = call("File", "saveImg", "{\"type\":1,\"img\":\"" + img + "\"}");

        // The answered path must name a non-empty file.
        assertTrue(new java.io.File(saved.getJSONObject("data").getString("path")).length() > 0);
    }

    @Test
    public void routerOpensPagesAndTheLoginScreen() {
        // The router's h5 route starts H5WebActivity for the given url.
        call("Router", "h5", "{\"url\":\"" + server.url() + "/h5/help/center\"}");
        assertEquals(H5WebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Without a url, the h5 route answers ERROR_PARAMS_NOT_FOUND.
        assertEquals(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, call("Router", "h5", "{}").getIntValue("code"));

        // the login screen is the home module's, reached through its router provider
        assertEquals(0, call("Router", "showLogin", "{}").getIntValue("code"));
        // The login screen's class is compared by its name string, not by a class literal.
        assertEquals("com.dranorex.module.home.activity.RnLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routerOpensAChatRoom() {
        // roomId and roomName travel as the chat_room_id and chat_room_name extras of the started
        // intent.
        assertEquals(0, call("Router", "chatRoom", "{\"roomId\":\"1002001\",\"roomName\":\"部落聊天室\"}").getIntValue("code"));
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("1002001", room.getStringExtra("chat_room_id"));
        assertEquals("部落聊天室", room.getStringExtra("chat_room_name"));
        assertEquals(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, call("Router", "chatRoom", "{}").getIntValue("code"));
    }

    @Test
    public void callsTheBuildCannotAnswerFailWithTheirCodes() {
        // Each failure gets its own code: an unknown namespace gives ERROR_NO_CLASS, an unknown
        // method ERROR_NO_METHOD, and unparsable params ERROR_PARAMS_JSON.
        assertEquals(DYBridgeCallback.ERROR_NO_CLASS, call("Nothing", "here", "{}").getIntValue("code"));
        assertEquals(DYBridgeCallback.ERROR_NO_METHOD, call("App", "nothing", "{}").getIntValue("code"));
        assertEquals(DYBridgeCallback.ERROR_PARAMS_JSON, call("App", "serverTime", "{oops").getIntValue("code"));
        // the group module answers a logged-out join with its 10000
        assertEquals(10000, call("Moments", "join", "{\"groupId\":\"5\"}").getIntValue("code"));
    }

}
