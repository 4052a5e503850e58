/*
 * Robolectric checks of application start. The first test lets the created application finish its
 * start and checks the shared environment fields and init side effects. The second drives
 * AppInitTask directly, once as the main process and once as another process, and counts
 * ProcessFinishListener callbacks. The finish counter is shared across both tasks, so each wait
 * checks a running total.
 */
package com.dranorex;

import android.app.Application;
import android.os.Looper;

import com.evmeto.init.api.app.AppInitTask;
import com.evmeto.init.api.app.ProcessFinishListener;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.module.base.DYBaseApplication;
import com.evmeto.module.base.utils.FontScaleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import tv.douyu.lib.ui.webview.ProgressWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartSetsTheEnvironmentAndRunsTheInitSteps() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs work posted to the main looper during start, so init steps queued there have run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(app, DYBaseApplication.getInstance());
        // one value under every alias
        assertSame(app, DYEnvConfig.appContext);
        assertSame(app, DYEnvConfig.context);
        assertEquals(DYEnvConfig.isDebug, DYEnvConfig.DEBUG);
        // The channel name must equal this exact string.
        assertEquals("1577091063704", DYEnvConfig.channelName);
        // MMKVAppInit read the stored font scale, WebViewInit set the timing listener
        assertEquals(1.0f, FontScaleUtil.fontScale, 0f);
        // Non-null only after the web view init step has run.
        assertNotNull(ProgressWebView.analysisListener);
    }

    @Test
    public void itemsRunByStageInTheMainProcessAndAllInOneStageElsewhere() {
        Application app = RuntimeEnvironment.getApplication();
        String main = app.getApplicationInfo().processName;

        AtomicInteger finished = new AtomicInteger();
        ProcessFinishListener listener = new ProcessFinishListener() {
            @Override
            public void onFinish() {
                finished.incrementAndGet();
            }
        };
        // the main process keeps the work manager and config items in stage 3
        AppInitTask mainTask = new AppInitTask(app, main, main, 1, 3, false);
        mainTask.process(3, listener);
        // One finish callback is expected once stage 3 is done.
        waitFor(finished, 1);

        // another process runs only the items for every process, all in its one stage
        AppInitTask otherTask = new AppInitTask(app, main + ":push", main, 1, 3, false);
        otherTask.process(3, listener);
        otherTask.process(1, listener);
        // The total must reach exactly 2, so the second task finishes once across both process
        // calls, not once per call.
        waitFor(finished, 2);
    }

    /**
     * Polls for up to five seconds, idling the main looper each round so callbacks posted there
     * can fire. Thread.yield gives background init threads a turn. The final check is equality, so
     * extra finishes also fail: with 2 expected and 3 counted, it reports "finished 3 of 2".
     */
    private static void waitFor(AtomicInteger count, int expected) {
        long end = System.currentTimeMillis() + 5000;
        while (count.get() < expected && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("finished " + count.get() + " of " + expected, count.get() == expected);
    }
}
