/*
 * Checks React Native's start-up under Robolectric. Each test first waits until the application's
 * instance holds a host, then checks the host's packages, bundle lookup and download, an RN
 * screen's launch state, the page stack and JS callbacks. The JS engine's native library can't
 * load here, so the local waitFor idles the main looper in 100 ms steps. When that idling throws
 * an UnsatisfiedLinkError naming jscexecutor, waitFor sets the static jsEngineAsked flag, and the
 * tests treat that as the point where loading has gone as far as it can. The @Before step moves
 * the clock past the bundle manager's retry window.
 */
package com.evmeto.module.rn.middles;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evmeto.module.rn.DYReactActivity;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.common.DYRNFinishActivityEvent;
import com.evmeto.module.rn.helper.DYRnActivityHelper;
import com.evmeto.module.rn.nativemodules.DYRCTNavigatorModule;
import com.evmeto.module.rn.nativemodules.DYRNManager;
import com.evmeto.module.rn.JsSide;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.evmeto.module.rn.update.BundleLoadListener;
import com.evmeto.module.rn.update.DYBundle;
import com.evmeto.module.rn.update.DYBundleInfo;
import com.evmeto.module.rn.update.DYBundleState;
import com.evmeto.module.rn.update.DYRnFileUtils;
import com.evmeto.module.rn.update.DownloadUtil;
import com.evmeto.module.rn.update.RnPackageConfig;
import com.waiji.tribe.server.TribeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * React Native from the start: the host with the app's package, bundles against the server's
 * checkPackage, and an RN screen's launch state. Running a bundle needs the JS engine (native
 * jscexecutor), which Robolectric can't load: the tests stop where the host asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeTest {

    /**
     * Six seconds lies just past the 5 s window, so a failure at uptime 0 no longer holds back the
     * next call.
     */
    @Before
    public void pastBoot() {
        // The bundle manager doesn't call the update service within 5 s of its last failure,
        // counted from boot (0), as a phone's uptime always is.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
    }

    @Test
    public void startSetsUpTheHostAndLoadingABundleDownloadsItAndTheBase() throws Exception {
        // The host exists only once the start has set the application's instance, which can happen
        // after the test begins.
        waitFor(() -> RnHolder.host() != null);
        DYReactHost host = RnHolder.host();
        boolean hasAppPackage = false;
        for (Object reactPackage : host.getPackages()) {
            // The |= keeps the flag true once any package is a DYReactPackage, whatever comes
            // after it.
            hasAppPackage |= reactPackage instanceof DYReactPackage;
        }
        assertTrue(hasAppPackage);

        // the route home's square tab preloads, from the base bundle's routes in the assets
        waitFor(() -> host.findBundle("DYRNTribeHome.HomeSquare") != DYBundle.BASE);
        // The wait above ends once findBundle stops falling back to BASE for this route, so by now
        // the square's own bundle is returned.
        DYBundle square = host.findBundle("DYRNTribeHome.HomeSquare");
        assertEquals("rn.android.square", square.getAppCode());
        // A one-element array lets the anonymous listener store a result. onBundleReady writes -1,
        // so the later check for 0 means it never ran and any onResult call reported 0.
        final int[] results = new int[1];
        host.loadBundle(square, new BundleLoadListener(square) {
            @Override
            public void onResult(int result) {
                results[0] = result;
            }

            @Override
            public void onBundleReady(DYBundle bundle) {
                results[0] = -1;
            }
        });
        // the square runs on the base: both are downloaded, then the base's load asks for the
        // JS engine
        waitFor(() -> host.isBundleReady(square) && stateOf(host, DYBundle.BASE) == DYBundleState.Loading
                && jsEngineAsked);
        // The square is only Downloaded, not further, because the base's load stopped where it
        // needed the JS engine.
        assertEquals(DYBundleState.Downloaded, stateOf(host, square));
        assertEquals(0, results[0]);
        // The host's JS bundle file must hold the base bundle's downloaded content.
        String base = DYRnFileUtils.readFile(host.getJSBundleFile());
        assertEquals("__d(function(){/* base */});", base);
    }

    @Test
    public void aBundleOfAnotherSizeThanItsConfigGivesIsNotInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        DYBundleInfo info = new DYBundleInfo(DYBundle.BASE);
        info.remoteConfig = new RnPackageConfig();
        info.remoteConfig.url = TribeServer.start().url() + "/v1/venus/release/rn/bundle?appCode=rn.android.base";
        // A fileSize of 5 differs from the size the server sends, so the download must not be
        // installed.
        info.remoteConfig.fileSize = 5;
        try {
            // The blocking call wraps the download's IOException in a RuntimeException, and the
            // test checks for it through getCause.
            DownloadUtil.download(app, info, "rn-base").toBlocking().first();
            fail("installed");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        assertFalse(DYRnFileUtils.isBundleFileExists(app, DYBundle.BASE));
    }

    /**
     * The shadows make Arguments return Java maps and arrays and skip the bridge's native init.
     * instrumentedPackages lets Robolectric apply them to classes in com.facebook.react.bridge.
     */
    @Test
    @Config(shadows = {JsSide.ShadowArguments.class, JsSide.ShadowReactBridge.class}, instrumentedPackages = "com.facebook.react.bridge")
    public void reactNativesOwnPackageMakesItsDrawerAndSwipeRefreshViews() throws Exception {
        waitFor(() -> RnHolder.host() != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The context gets a UI manager with no view managers, and this activity as its current
        // activity.
        JsSide js = new JsSide(activity);
        ThemedReactContext themed = new ThemedReactContext(js.context, activity);
        List<String> views = new ArrayList<>();
        for (ReactPackage reactPackage : RnHolder.host().getPackages()) {
            if (reactPackage instanceof MainReactPackage) {
                for (ViewManager manager : reactPackage.createViewManagers(js.context)) {
                    // The regex keeps the two managers under test, and the assertion expects them
                    // in the order the package returns them.
                    if (manager.getName().matches("AndroidDrawerLayout|AndroidSwipeRefreshLayout")) {
                        views.add(manager.createViewWithProps(themed, null, null).getClass().getSimpleName());
                    }
                }
            }
        }
        assertEquals("[ReactDrawerLayout, ReactSwipeRefreshLayout]", views.toString());
    }

    @Test
    public void reactScreenShowsItsLaunchScreenUntilTheBundleIsReadyAndFinishesOnEvent() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> RnHolder.host() != null);
        // The screen is opened through startActivity, which Robolectric records instead of
        // launching.
        DYRnActivityHelper.openReactScreen(app, "DYRNTribeHome", "HomeSquare");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DYReactActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the recorded intent, so it gets the same extras as the route
        // that opened it.
        ActivityController<DYReactActivity> controller = Robolectric.buildActivity(DYReactActivity.class, intent);
        try {
            controller.setup();
        } catch (UnsatisfiedLinkError e) {
            // the bundle load that the screen started went on to the JS engine
            jsEngineAsked = true;
        }
        DYReactActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(com.evmeto.sdk.rn.R.id.rn_toolbar).getVisibility());
        assertTrue(activity.findViewById(com.evmeto.sdk.rn.R.id.imageViewLoading).isShown());
        waitFor(() -> jsEngineAsked);
        // The loading image is still shown after the engine was asked for, because the bundle
        // never becomes ready.
        assertTrue(activity.findViewById(com.evmeto.sdk.rn.R.id.imageViewLoading).isShown());

        // A finish event for another route leaves the screen open; only the event for its own
        // route, DYRNTribeHome.HomeSquare, finishes it.
        EventBus.getDefault().post(new DYRNFinishActivityEvent("DYRNTribeHome.Other"));
        assertFalse(activity.isFinishing());
        EventBus.getDefault().post(new DYRNFinishActivityEvent("DYRNTribeHome.HomeSquare"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesStackUpAsTheyOpenAndJsPopsThemAndCallsBackNativeCode() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling first lets work posted during the start run before any activity is built.
        shadowOf(Looper.getMainLooper()).idle();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // The page manager's top is the activity built last.
        assertSame(second, DYPageManager.getInstance().getTopActivity());

        ReactApplicationContext context = new ReactApplicationContext(app);
        // pop finishes the top activity, so the one below it becomes the top.
        new DYRCTNavigatorModule(context).pop(false);
        assertTrue(second.isFinishing());
        assertSame(first, DYPageManager.getInstance().getTopActivity());

        final String[] called = new String[1];
        DYJsCallBackManager callbacks = DYReactApplication.getInstance().getJsCallBackManager();
        callbacks.register("location", (eventType, params) -> called[0] = eventType);
        DYRNManager manager = new DYRNManager(context);
        // excuteCallback passes the registered name on as the event type, and removeCallback
        // clears that entry from the manager.
        manager.excuteCallback("location", null);
        assertEquals("location", called[0]);
        manager.removeCallback("location");
        assertEquals(null, callbacks.get("location"));
    }

    /**
     * Finds the bundle's info by identity; returns null when the host lists no info for that
     * bundle.
     */
    private static DYBundleState stateOf(DYReactHost host, DYBundle bundle) {
        for (DYBundleInfo info : host.getBundleInfos()) {
            if (info.bundle == bundle) {
                return info.state;
            }
        }
        return null;
    }

    /** Set once loading a bundle asked for the JS engine's native library (jscexecutor). */
    private static boolean jsEngineAsked;

    /**
     * Unlike JsSide.waitFor, each round here moves the looper's clock on by 100 ms, so delayed
     * posts also run, and a jscexecutor link error raised while idling is recorded in the flag
     * instead of failing the test.
     */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // The 10 s limit is wall-clock time, checked before each round.
                assertTrue("timed out", System.currentTimeMillis() < end);
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } catch (UnsatisfiedLinkError e) {
                    assertTrue(e.getMessage(), e.getMessage().contains("jscexecutor"));
                    jsEngineAsked = true;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Checked failures, such as the InterruptedException from sleep, become
            // AssertionErrors; the assertion errors raised inside are Errors and pass through
            // unchanged.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads DYReactApplication's private static instance field directly, so polling never calls
     * getInstance before that field is set.
     */
    private static final class RnHolder {
        static DYReactHost host() {
            return hasInstance() ? DYReactApplication.getInstance().getReactHost() : null;
        }

        static boolean hasInstance() {
            try {
                java.lang.reflect.Field field = DYReactApplication.class.getDeclaredField("instance");
                field.setAccessible(true);
                return field.get(null) != null;
            } catch (ReflectiveOperationException e) {
                // A missing or unreadable field fails the test as an AssertionError.
                throw new AssertionError(e);
            }
        }
    }
}
