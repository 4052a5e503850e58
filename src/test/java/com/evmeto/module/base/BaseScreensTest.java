/*
 * Robolectric tests of how the app's screens behave when they are built. An H5 page built with the
 * sAppInitialized flag raised gets an action bar, becomes the top of DYActivityManager's stack and
 * finishes from its back button. A page built with the flag down starts TribeLauncherActivity and
 * finishes itself. DYStatusView is driven through its loading, empty, error and hidden states, and
 * its error tip follows the shadow connectivity state. Both page tests take their intent from
 * openedPage, and tearDown lowers the static flag after each test.
 */
package com.evmeto.module.base;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.dranorex.DYStatusView;
import com.dranorex.TribeLauncherActivity;
import com.evmeto.api.h5.IModuleH5Provider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.module.base.manager.DYActivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.douyu.view.activity.webview.H5WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    @After
    public void tearDown() {
        // Lowered after every test so the next one starts with the app marked not ready, which the
        // launcher redirect test depends on.
        SoraActivity.sAppInitialized = false;
    }

    @Test
    public void aScreenGetsTheToolbarAndJoinsTheActivityStack() {
        // Both permissions are granted on the shadow application before the page is built, so the
        // page's start already finds them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SoraActivity.sAppInitialized = true;
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // the toolbar and the stack entry exist before the asserts run.
        H5WebActivity page = Robolectric.buildActivity(H5WebActivity.class, openedPage()).setup().get();

        assertNotNull(page.getSupportActionBar());
        assertSame(page, DYActivityManager.getInstance().getTopActivity());

        page.backButton.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aScreenStartedBeforeTheAppIsReadyFinishesAndSendsTheUserToLaunch() {
        // Only create() runs here: with the flag down, the page redirects and finishes during
        // onCreate, so no later lifecycle step is needed.
        H5WebActivity page = Robolectric.buildActivity(H5WebActivity.class, openedPage()).create().get();

        assertEquals(TribeLauncherActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void statusViewShowsLoadingEmptyAndTheErrorForTheNetworkState() {
        Context context = RuntimeEnvironment.getApplication();
        DYStatusView status = new DYStatusView(context);

        status.showLoading();
        assertNotNull(status.findViewById(com.evmeto.module.emptylayout.R.id.imageViewLoading));

        status.showEmpty();
        assertNotNull(status.findViewById(com.evmeto.module.emptylayout.R.id.empty_icon));

        status.showError();
        TextView tip = status.findViewById(com.evmeto.module.emptylayout.R.id.empty_view_error_tip_tv);
        assertEquals(context.getString(com.evmeto.module.emptylayout.R.string.empty_view_114_tip), tip.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next showError picks the network-unavailable text. The same
        // tip view is read again, so the text changes in place.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        status.showError();
        assertEquals(context.getString(com.evmeto.module.emptylayout.R.string.empty_view_network_is_unavailable),
                tip.getText().toString());

        status.hide();
        // The check only rules out VISIBLE, so hide() may leave the view either GONE or INVISIBLE.
        assertFalse(status.getVisibility() == View.VISIBLE);
    }

    /** The intent of an H5 page opened through the H5 provider, as the app's screens open one. */
    private static Intent openedPage() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider starts the page on the application instead of returning an intent. The
        // intent is therefore taken back from the shadow application's queue of started
        // activities, and reading it also removes it from that queue.
        DYRouter.getInstance().navigation(IModuleH5Provider.class).openWebPage(app, "https://h5.site.example/h5/help/center");
        return shadowOf(app).getNextStartedActivity();
    }
}
