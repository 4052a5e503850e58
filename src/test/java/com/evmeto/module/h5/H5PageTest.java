package com.evmeto.module.h5;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evmeto.api.h5.IModuleH5Provider;
import com.evmeto.api.h5.face.IH5JumperManager;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYKV;
import com.waiji.tribe.server.TribeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;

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
        pageUrl = TribeServer.start().url() + "/h5/help/center";
    }

    private H5WebActivity startOpened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(H5WebActivity.class.getName(), intent.getComponent().getClassName());
        H5WebActivity activity = Robolectric.buildActivity(H5WebActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String waitForLoad(ProgressWebView webView, String part) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.contains(part)) {
                return url;
            }
            Thread.sleep(10);
        }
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
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
