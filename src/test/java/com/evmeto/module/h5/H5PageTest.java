/*
 * Tests reach the H5 screens only through IModuleH5Provider from the router. startOpened then
 * takes the started intent from the shadow application, builds H5WebActivity with it and idles the
 * main looper once. Page calls go straight to the DYJavaScriptInterface registered as "Command",
 * and waitForLoad polls the WebView's last loaded URL for a marker such as a callback name. The
 * tests cover titles and buttons, pages by id, white-listed fetchData after
 * DYBridgeTest.startConfigs, the robot service page, the full-screen jumper fragment, and timing
 * reports that reach the server's apmReports.
 */
package com.evmeto.module.h5;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.api.h5.IModuleH5Provider;
import com.evmeto.api.h5.face.IH5JumperManager;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.module.bridge.DYBridgeTest;
import com.waiji.tribe.server.Reply;
import com.waiji.tribe.server.TribeServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.douyu.base.DYJavaScriptInterface;
import tv.douyu.business.yearaward.CeremonyFragment;
import tv.douyu.lib.ui.webview.ProgressWebView;
import tv.douyu.lib.ui.webview.TimingBean;
import tv.douyu.misc.util.WebPageType;
import tv.douyu.view.activity.webview.H5WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H5 pages as other modules open them: through the router's IModuleH5Provider, which starts
 * H5WebActivity (or a half-screen container) on a page of the server replacement. The shadow
 * WebView runs no JS, so the page's calls into "Command" are made here as the page would, and
 * the replies are read from the urls the WebView is asked to load.
 */
@RunWith(RobolectricTestRunner.class)
public class H5PageTest {

    private Application app;
    private IModuleH5Provider provider;
    private String pageUrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        provider = DYRouter.getInstance().navigation(IModuleH5Provider.class);
        // The page is the started server's /h5/help/center path, so each load stays on that
        // server.
        pageUrl = TribeServer.start().url() + "/h5/help/center";
    }

    private H5WebActivity startOpened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails early if the provider started some class other than H5WebActivity.
        assertEquals(H5WebActivity.class.getName(), intent.getComponent().getClassName());
        H5WebActivity activity = Robolectric.buildActivity(H5WebActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs up to 500 rounds of 10 ms, about five seconds. Each round idles the looper and checks
     * only the latest loaded URL, returning the first one that contains part.
     */
    private static String waitForLoad(ProgressWebView webView, String part) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.contains(part)) {
                return url;
            }
            Thread.sleep(10);
        }
        // The message includes the last loaded URL to show what arrived instead.
        throw new AssertionError("no load of " + part + ", last: " + shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void providerOpensAPageWithItsTitleAndUrl() {
        provider.openWebPageWithTitle(app, "Help", pageUrl);
        H5WebActivity activity = startOpened();

        ProgressWebView webView = activity.findViewById(R.id.webView);
        assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Help", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

        activity.findViewById(R.id.image_refresh).performClick();
        // One click on the refresh image asks the WebView for exactly one reload.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesByIdLoadTheirWebPageType() {
        // Asserted below: id 22 opens a page whose URL contains h5/vip/charge, with
        // ENERGY_VIP_CHARGE's title.
        provider.openH5ById(app, 22);
        H5WebActivity activity = startOpened();

        ProgressWebView webView = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("h5/vip/charge"));
        assertEquals(WebPageType.ENERGY_VIP_CHARGE.getTitle(),
                ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // idle() runs any update the provider posted before the title is read.
        provider.setWebPageTitle(activity, "Renamed");
        idle();
        assertEquals("Renamed", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void commandObjectAnswersThePageThroughClientCallJs() throws Exception {
        // The white list has to be stored before fetchData, because the request below targets an
        // allowed host.
        DYBridgeTest.startConfigs();
        provider.openWebPage(app, pageUrl);
        H5WebActivity activity = startOpened();
        ProgressWebView webView = activity.findViewById(R.id.webView);
        DYJavaScriptInterface command = (DYJavaScriptInterface) shadowOf(webView).getJavascriptInterface("Command");

        // setLocalItem takes a JSON key/value pair, while getLocalItem takes the bare key.
        command.setLocalItem("{\"key\":\"color\",\"value\":\"blue\"}");
        assertEquals("blue", command.getLocalItem("color"));
        assertTrue(command.getAppInfo().contains("\"did\""));

        command.fetchData("{\"url\":\"https://h5.site.example\",\"action\":\"h5api/notices\","
                + "\"authType\":\"0\",\"postParams\":{\"text\":\"hello\"},\"bindMethod\":\"cb1\"}");
        // A reply arrives as a javascript: URL loaded into the WebView, and it carries the
        // bindMethod name, which is what waitForLoad matches.
        String reply = waitForLoad(webView, "cb1");
        assertTrue(reply, reply.startsWith("javascript:clientCallJs('common','clientCallJs'"));
        // The reply carries both the posted text and the host's welcome text.
        assertTrue(reply, reply.contains("hello") && reply.contains("welcome"));

        command.fetchData("{\"url\":\"https://h5.site.example\",\"action\":\"h5api/notices\","
                + "\"authType\":\"0\",\"postParams\":{\"text\":\"\"},\"bindMethod\":\"cb2\"}");
        // Posting an empty text returns the host's error 1001 inside the reply.
        assertTrue(waitForLoad(webView, "cb2").contains("1001"));

        // The callback name comes from the JSON argument, and namespace and method are separate
        // arguments.
        command.jsCallAndroidNative("{\"callback\":\"dev1\"}", "common", "getDeviceInfo");
        assertTrue(waitForLoad(webView, "dev1").contains("systemName"));
    }

    @Test
    public void fetchDataGoesOnlyToWhiteListedHosts() throws Exception {
        DYBridgeTest.startConfigs();
        AtomicInteger probes = new AtomicInteger();
        // The route counts how many requests reach the probe, so a request to a host outside the
        // white list shows up as an extra count.
        TribeServer.start().route("GET", "/h5api/probe", request -> {
            probes.incrementAndGet();
            return Reply.ok(new JSONObject());
        });
        provider.openWebPage(app, pageUrl);
        ProgressWebView webView = startOpened().findViewById(R.id.webView);
        DYJavaScriptInterface command = (DYJavaScriptInterface) shadowOf(webView).getJavascriptInterface("Command");

        // elsewhere.example is sent first and is outside the white list. The allowed request
        // follows and is waited for by its cb4 reply.
        command.fetchData("{\"url\":\"https://elsewhere.example\",\"action\":\"h5api/probe\",\"authType\":\"2\",\"bindMethod\":\"cb3\"}");
        command.fetchData("{\"url\":\"https://h5.site.example\",\"action\":\"h5api/probe\",\"authType\":\"2\",\"bindMethod\":\"cb4\"}");
        waitForLoad(webView, "cb4");
        // Sleeping and idling gives any request to the other host time to arrive before the count
        // is checked. The assert expects exactly 1.
        Thread.sleep(300);
        idle();
        assertEquals(1, probes.get());
    }

    @Test
    public void robotServicePageStoresWhatThePageSends() throws Exception {
        provider.openUrlWithFlag(app, "Service",
                "##ROBOT_SERVICE_TYPE##{\"uid\":\"7\"}##ROBOT_SERVICE_TYPE_END##" + pageUrl, false);
        H5WebActivity activity = startOpened();
        ProgressWebView webView = activity.findViewById(R.id.webView);
        // The provider takes the robot service markers and the JSON between them off the URL, so
        // the WebView loads the bare page URL.
        assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());
        DYJavaScriptInterface command = (DYJavaScriptInterface) shadowOf(webView).getJavascriptInterface("Command");

        // Once the page reports JS ready, a set_robot_customer_service_info load is sent to it
        // carrying the uid from the markers.
        command.onWebJavaScriptReady("{}");
        assertTrue(waitForLoad(webView, "set_robot_customer_service_info").contains("uid"));
        // functag and func route the call to the robot service handler, which stores the param
        // string in DYKV under CustomerService_param.
        command.jsCallClient("{\"functag\":\"DYWebRobotCustomerServiceHandler\","
                + "\"func\":\"setRobotCustomerServiceInfo\",\"param\":\"{\\\"order\\\":1}\"}");
        assertEquals("{\"order\":1}", DYKV.getDefault().getString("CustomerService_param"));
    }

    @Test
    public void fullScreenHalfPageSitsInTheActivityAndGetsPushedMessages() throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The jumper is created with both arguments null.
        IH5JumperManager jumper = provider.createJumper(null, null);
        jumper.openH5PageFullScreen(host, pageUrl, false);
        idle();

        // The fragment is looked up through the platform FragmentManager, in the
        // android.R.id.content container.
        CeremonyFragment fragment = (CeremonyFragment) host.getFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment);
        ProgressWebView webView = fragment.getView().findViewById(R.id.rank_web_view);
        assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());

        ((DYJavaScriptInterface) shadowOf(webView).getJavascriptInterface("Command")).onWebJavaScriptReady("");
        // The page is marked ready just before this. The pushed message then comes back in a
        // loaded URL that contains "Sttcoder" and the message text.
        jumper.notifyJs("score");
        assertTrue(waitForLoad(webView, "Sttcoder").contains("score"));
    }

    @Test
    public void startInstallsThePageTimingAnalysisWhichReportsToTheApm() throws Exception {
        TimingBean timing = new TimingBean();
        timing.url = pageUrl;
        // The report's load time is loadEventEnd minus navigationStart, 1850 - 1000 = 850, which
        // is the prf_tp asserted below.
        timing.navigationStart = 1000;
        timing.loadEventEnd = 1850;
        timing.domContentLoadedEventStart = 1400;
        timing.domContentLoadedEventEnd = 1500;
        // The static listener that the start installs is called directly, as the page's timing
        // analysis would call it.
        ProgressWebView.analysisListener.onTimingCollected(timing);

        List<Object> reports = TribeServer.start().data().getJSONArray("apmReports");
        String sent = "";
        // Polls up to 500 times every 10 ms until an h5_load_prf report shows up.
        for (int i = 0; i < 500 && !sent.contains("h5_load_prf"); i++) {
            Thread.sleep(10);
            // The list is copied to a string under its own monitor before it is searched.
            synchronized (reports) {
                sent = reports.toString();
            }
        }
        // Both the action name and the derived 850 ms must appear in what was sent.
        assertTrue(sent, sent.contains("\"ac\":\"h5_load_prf\"") && sent.contains("\"prf_tp\":850"));
    }
}
