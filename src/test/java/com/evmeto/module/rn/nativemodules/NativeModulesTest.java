/*
 * Drives the app's React Native modules the way JS calls them, through JsSide, and checks what
 * they do: screens started, toasts, logs, shared preferences, the key-value store, and the records
 * the local TribeServer keeps. Each test gets its modules from js(...), which first prepares the
 * shared React host and then builds a JsSide around an optional activity. Answers come back in
 * JsPromise objects. The tests read their value, code and settled fields, and call await() where a
 * module answers later. Dots, APM reports and served content are compared against the JSON that
 * server.data() exposes.
 */
package com.evmeto.module.rn.nativemodules;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.module.bridge.Storage;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.module.rn.DYReactActivity;
import com.evmeto.module.rn.JsSide;
import com.evmeto.module.rn.JsSide.JsPromise;
import com.evmeto.module.rn.bridge.DYReactBridge;
import com.evmeto.module.rn.middles.DYReactHost;
import com.evmeto.module.rn.performance.PerformanceMonitor;
import com.evmeto.module.rn.update.BundleLoadListener;
import com.evmeto.module.rn.update.DYBundle;
import com.evmeto.sdk.bridge.DYBridgeCallback;
import com.evmeto.sdk.dot2.DYPointManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.waiji.tribe.server.TribeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static com.evmeto.module.rn.JsSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's native modules as the host's packages register them, called as JS calls them, against
 * the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JsSide.ShadowArguments.class, JsSide.ShadowReactBridge.class}, instrumentedPackages = "com.facebook.react.bridge")
public class NativeModulesTest {

    // Started anew for each test method, because JUnit builds a fresh test instance per test. The
    // tests read what it recorded through data().
    private final TribeServer server = TribeServer.start();

    // Prepares the host before the JsSide is built, since the host's packages register the modules
    // that module(...) returns. A null activity is passed by tests whose modules need none.
    private JsSide js(Activity activity) throws Exception {
        JsSide.host();
        return new JsSide(activity);
    }

    @Test
    public void navigatorOpensReactRootsTransScreensAndNativeScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DYRCTNavigatorModule navigator = js(null).module(DYRCTNavigatorModule.class);

        navigator.navigateReactRoot("DYRNPlatform.Playlist", JavaOnlyMap.of("bid", "b1"), "tag");
        // The start may not happen on the calling thread, so the test polls with peek until an
        // intent is queued, and only then consumes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent root = shadowOf(app).getNextStartedActivity();
        assertEquals(DYReactActivity.class.getName(), root.getComponent().getClassName());
        // The props map given by JS is carried in the REACT_BUNDLE extra, so "bid" comes back
        // unchanged.
        assertEquals("b1", root.getBundleExtra("REACT_BUNDLE").getString("bid"));

        navigator.navigateReactRootPushDistinct("DYRNPlatform.Share", JavaOnlyMap.of());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The push-distinct call opens DYReactTransActivity rather than DYReactActivity; the class
        // is compared by its name string.
        assertEquals("com.evmeto.module.rn.DYReactTransActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // navigateNative takes a class name, and the started intent targets exactly that class.
        navigator.navigateNative(NativePage.class.getName(), "tag");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(NativePage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // A bare target for navigateNative. The test only inspects the intent, so the activity itself
    // is never built.
    public static class NativePage extends Activity {
    }

    /** A native screen past the launcher's permission and start checks. */
    public static class Page extends SoraActivity {
        @Override
        protected boolean isPermissionCheckEnabled() {
            return false;
        }
    }

    @Test
    public void toastShowsTheMessageAndDeviceAndBuildConfigAnswer() throws Exception {
        JsSide js = js(null);
        js.module(DYRCTToastModule.class).show("saved", 3, 1);
        // The toast may be posted later, so the test waits until the latest shadow toast carries
        // the text.
        waitFor(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));

        JsPromise model = new JsPromise();
        js.module(DYRCTDeviceModule.class).getDeviceModel(model);
        // The value is read without await(), so getDeviceModel is expected to resolve before it
        // returns.
        assertEquals(android.os.Build.MODEL, model.value);
    }

    @Test
    public void buildConfigListsTheHostsBundles() throws Exception {
        // the bundle manager asks the update service at most every 5 s, counted from boot (0)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        // The same host that js(null) prepares later, so the bundle loaded here appears in
        // getBundleInfo's answer.
        DYReactHost host = JsSide.host();
        DYBundle square = DYBundle.fromAppCode("rn.android.square");
        // Both callbacks are left empty; readiness is checked after the loop through
        // isBundleReady.
        host.loadBundle(square, new BundleLoadListener(square) {
            @Override
            public void onResult(int result) {
            }

            @Override
            public void onBundleReady(DYBundle bundle) {
            }
        });
        // the bundles download, then loading the base asks for the JS engine (native, not here);
        // the test waits for that, so no download of it ends in a later test
        boolean jsEngineAsked = false;
        // A ten-second ceiling, so a load that never reaches the engine still ends the loop; the
        // assertTrue below then reports the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!jsEngineAsked && System.currentTimeMillis() < end) {
            try {
                // Idling runs the download and load steps posted to the main looper. The loop
                // repeats because each step may post the next one.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (UnsatisfiedLinkError jsEngine) {
                // as on a phone without the engine's library
                jsEngineAsked = true;
            }
            // The short sleep gives background download threads time to run between idles.
            Thread.sleep(10);
        }
        // Once the engine was asked for, the bundles have downloaded, so the square bundle must be
        // ready here.
        assertTrue(host.isBundleReady(square));
        JsPromise promise = new JsPromise();
        js(null).module(DYRCTBuildConfigModule.class).getBundleInfo(promise);
        // The promise resolves synchronously with a JavaOnlyArray holding one entry per bundle
        // info the host holds, so the sizes must match.
        JavaOnlyArray infos = (JavaOnlyArray) promise.value;
        assertEquals(host.getBundleInfos().size(), infos.size());
        // The array text is also the failure message, so a failing run shows which bundles came
        // back.
        assertTrue(infos.toString(), infos.toString().contains("rn.android.square"));
    }

    @Test
    public void jsLogsGoToTheStepLog() throws Exception {
        // The message reaches android.util.Log under the given tag, where ShadowLog captures it.
        // Every item for the tag is scanned in case it holds several.
        js(null).module(DYRCTLogModule.class).uploadLog("RnPage", "opened");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RnPage")) {
            // The |= keeps a match once found, so later items cannot clear it.
            logged |= "opened".equals(item.msg);
        }
        assertTrue(logged);
    }

    @Test
    public void trackedEventsAndDotsReachTheDotServer() throws Exception {
        // The server's dots array. Its size before the calls marks where this test's dots begin,
        // so the indexes below count from it.
        JSONArray dots = server.data().getJSONArray("dots");
        int before = dots.size();
        DYRCTDotModule dot = js(null).module(DYRCTDotModule.class);
        try {
            // One trackEvent plus nine addDot calls (i from 2 to 10) make the ten dots the wait
            // below counts.
            dot.trackEvent("rnhome.1.1", JavaOnlyMap.of("r", "room9"));
            for (int i = 2; i <= 10; i++) {
                // Only the dot for i = 2 carries a JSON extra; the others pass an empty string.
                dot.addDot("rnhome.1." + i, i == 2 ? "{\"r\":\"room2\"}" : "");
            }
            // Sending happens later, so the test polls until size() reaches before + 10.
            waitFor(() -> dots.size() >= before + 10);
        } finally {
            // The DYPointManager singleton is cleared by reflection in finally, so the next test
            // builds a new manager instead of reusing this one.
            Field dotManager = DYPointManager.class.getDeclaredField("sInstance");
            dotManager.setAccessible(true);
            dotManager.set(null, null);
        }
        // These indexes rely on dots arriving in call order: the trackEvent with room9 first, then
        // the addDot with room2.
        assertEquals("room9", dots.getJSONObject(before).getString("r"));
        assertEquals("room2", dots.getJSONObject(before + 1).getString("r"));
    }

    @Test
    public void apmUploadsAndRnLoadTimesReachTheApmServer() throws Exception {
        // Each entry wraps a report.data array of beans keyed by "ac", which reportOf searches.
        JSONArray reports = server.data().getJSONArray("apmReports");
        JsSide js = js(null);
        // upload(ac, json) sends the JSON under "e", so cost 120 is read back from the bean's e
        // object.
        js.module(DYPerformanceManager.class).upload("rn_page_render", "{\"cost\":120}");
        waitFor(() -> reportOf(reports, "rn_page_render") != null);
        assertEquals(120, reportOf(reports, "rn_page_render").getJSONObject("e").getIntValue("cost"));

        // The load starts at 1000, construct comes at 1200, mount at 1500 and finish at 1900.
        // Measured from the start, these give the expected 200, 500 and 900.
        PerformanceMonitor.getInstance().startLoad("DYRNTribeHome.HomeSquare", 1000);
        DYRNLoadTrackModule track = js.module(DYRNLoadTrackModule.class);
        track.track("DYRNTribeHome.HomeSquare", "construct", "1200");
        track.track("DYRNTribeHome.HomeSquare", "mount", "1500");
        track.trackException("DYRNTribeHome.HomeSquare", true);
        PerformanceMonitor.getInstance().finishLoad("DYRNTribeHome.HomeSquare", 1900);
        waitFor(() -> reportOf(reports, "rn_load_prf") != null);
        JSONObject load = reportOf(reports, "rn_load_prf").getJSONObject("e");
        assertEquals(200, load.getIntValue("prf_js_cons"));
        assertEquals(500, load.getIntValue("prf_js_moun"));
        assertEquals(900, load.getIntValue("prf_lo_end"));
        // lac_poi is compared as JSON text, so both element order and formatting must match.
        assertEquals("[2,5]", String.valueOf(load.getJSONArray("lac_poi")));
    }

    // Returns the first bean in any report whose "ac" matches, or null while none has arrived. The
    // waitFor calls above poll it repeatedly.
    private static JSONObject reportOf(JSONArray reports, String ac) {
        // Iterates while holding the array's monitor, which excludes any writer that locks the
        // same array.
        synchronized (reports) {
            for (Object entry : reports) {
                JSONArray data = ((JSONObject) entry).getJSONObject("report").getJSONArray("data");
                for (Object bean : data) {
                    if (ac.equals(((JSONObject) bean).getString("ac"))) {
                        return (JSONObject) bean;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void networkRequestsGoThroughTheAppsNetToTheServer() throws Exception {
        DYRCTNetworkModule network = js(null).module(DYRCTNetworkModule.class);
        // The same domain is passed as the domainUrl option of request and as the first argument
        // of httpGet.
        String domain = "https://apiv2.tribe.example";

        JsPromise post = new JsPromise();
        // Posts a notice body. The answer text is expected to echo "from rn".
        network.request("/h5api/notices", JavaOnlyMap.of("post", JavaOnlyMap.of("text", "from rn")),
                JavaOnlyMap.of("domainUrl", domain, "retryTimes", 1), post);
        // await() blocks until the promise settles; the value string also serves as the failure
        // message.
        assertTrue(String.valueOf(post.await().value), String.valueOf(post.value).contains("from rn"));

        JsPromise get = new JsPromise();
        // The GET reads the notices back, including the one just posted, with error 0 in the
        // parsed answer.
        network.httpGet(domain, "/h5api/notices", 0, 1, get);
        assertEquals(0, JSONObject.parseObject((String) get.await().value).getIntValue("error"));
        assertTrue(String.valueOf(get.value).contains("from rn"));

        JsPromise empty = new JsPromise();
        // An empty text is rejected: the promise settles with code 1001 instead of a value.
        network.request("/h5api/notices", JavaOnlyMap.of("post", JavaOnlyMap.of("text", "")),
                JavaOnlyMap.of("domainUrl", domain), empty);
        assertEquals("1001", empty.await().code);

        JsPromise env = new JsPromise();
        network.getNetEnvironmentConfig(env);
        // Only the fact that the promise settled is checked, not the contents of the config.
        assertTrue(env.settled);
    }

    @Test
    public void playlistEventOpensThePlaylistScreenAndBookmarkSetsTheFlag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DYNativeEventEmitterModule emitter = js(null).module(DYNativeEventEmitterModule.class);
        // Sets up a running SoraActivity before any event is emitted.
        Robolectric.buildActivity(Page.class).setup();

        // The launchPlayListDetail type forwards its data map, so bid 77 arrives in the
        // REACT_BUNDLE extra of the started intent.
        emitter.nativeEmit("DYRNPlayListNotifyName",
                JavaOnlyMap.of("type", "launchPlayListDetail", "data", JavaOnlyMap.of("bid", "77")));
        // The intent is read with no wait, so the emitter is expected to start the screen
        // synchronously.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("77", intent.getBundleExtra("REACT_BUNDLE").getString("bid"));

        emitter.nativeEmit("DYRNPlayListNotifyName", JavaOnlyMap.of("type", "enterPlayListBookmarkPage"));
        // The bookmark event stores true under this key in this preferences file; the false
        // default would fail the assert if nothing were written.
        assertTrue(app.getSharedPreferences("map_enter_playlist_boommark_page", Context.MODE_PRIVATE).getBoolean("key_enter_playlist_boommark_page", false));
    }

    @Test
    public void commonApiSavesImagesAndSettlesWhatTheAppDoesNotOffer() throws Exception {
        // Unlike the other tests, this JsSide is given a set-up Activity.
        JsSide js = js(Robolectric.buildActivity(Activity.class).setup().get());
        DYRNCommonAPIModule api = js.module(DYRNCommonAPIModule.class);

        // A 2 x 2 bitmap, encoded to PNG and then to Base64, is the image input; type 1 is passed
        // as given.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        JsPromise saved = new JsPromise();
        api.setSaveImg(JavaOnlyMap.of("img", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), "type", 1), saved);
        // The save resolves the promise with true.
        assertEquals(true, saved.await().value);

        JsPromise login = new JsPromise();
        api.showLoginView(login);
        // showLoginView and dyShareInfo both settle at once with code "-1", read without await().
        assertEquals("-1", login.code);
        JsPromise share = new JsPromise();
        api.dyShareInfo(JavaOnlyMap.of(), share);
        assertEquals("-1", share.code);

        JsPromise appInfo = new JsPromise();
        api.getAppInfo(appInfo);
        // The app info map must carry a non-empty "did" string.
        assertFalse(((ReadableMap) appInfo.value).getString("did").isEmpty());
    }

    @Test
    public void reactBridgeCallsTheAppsBridgeModules() throws Exception {
        // The bridge forwards (module, method, params) to the app's bridge modules. Storage "set"
        // writes into the key-value store opened with Storage.MMAP_ID.
        DYReactBridge bridge = js(null).module(DYReactBridge.class);
        JsPromise set = new JsPromise();
        bridge.handleBridgeMessage("Storage", "set", JavaOnlyMap.of("key", "rnKey", "value", "v1"), set);
        set.await();
        // The code stays null when the promise resolves.
        assertEquals(null, set.code);
        assertEquals("v1", DYKV.getInstance(Storage.MMAP_ID).getString("rnKey"));

        JsPromise missing = new JsPromise();
        // Empty params make the Storage module report ERROR_PARAMS_NOT_FOUND, which surfaces as
        // the promise code in string form.
        bridge.handleBridgeMessage("Storage", "set", JavaOnlyMap.of(), missing);
        assertEquals(String.valueOf(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND), missing.await().code);
    }

    @Test
    public void measureTextAnswersTheSizeOfATextInItsWidth() throws Exception {
        JsPromise promise = new JsPromise();
        // Resolves synchronously with a map of width and height, and both must be positive for a
        // non-empty text.
        js(null).module(DYRCTMeasureTextModule.class).measure("one two", 14, 0, promise);
        ReadableMap size = (ReadableMap) promise.value;
        assertTrue(size.getDouble("height") > 0);
        assertTrue(size.getDouble("width") > 0);
    }
}
