/*
 * Exercises the APM probes, page-path reports and performance-tool stream against TribeServer,
 * reading what was sent from the server's apmReports and wsTexts arrays. setUp resets state that
 * outlives a test by reflection: the probe version to 0, the PollingConfigManager singleton to
 * null so getInstance builds a new one, and PathDataManager's two activity counters to 0. Each
 * test notes the report count before acting; waitForBean then scans only later entries and matches
 * on tag plus one field of a bean's e object. waitUntil moves the main looper's emulated clock 100
 * ms a round so probe delays elapse.
 */
package com.evmeto.lib.hawkeye;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.hawkeye.path.PathDataManager;
import com.evmeto.lib.hawkeye.performancetool.PerformanceToolDataManager;
import com.evmeto.lib.hawkeye.probe.ProbeTaskManager;
import com.evmeto.lib.hawkeye.probe.config.PollingConfigManager;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.dranorex.TribeLauncherActivity;
import com.waiji.tribe.server.TribeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The APM probes as the app's start runs them (HawkeyeAppInit), against the server replacement's
 * APM config host and report endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class HawkeyeTest {

    private TribeServer server;
    /**
     * Live array from the server data that grows as reports arrive, so a size taken earlier marks
     * where new reports begin.
     */
    private JSONArray reports;

    @Before
    public void setUp() throws Exception {
        server = TribeServer.start();
        reports = server.data().getJSONArray("apmReports");
        // the probe and page state live as long as the process: start them afresh, as a new one would
        ProbeTaskManager.getInstance().setVersion(0);
        Field polling = PollingConfigManager.class.getDeclaredField("pollingConfigManager");
        polling.setAccessible(true);
        polling.set(null, null);
        for (String counter : new String[]{"activityCount", "foregroundActivityCount"}) {
            Field field = PathDataManager.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(Hawkeye.getInstance().getPathDataManager(), 0);
        }
    }

    @Test
    public void thePolledProbeTaskRunsAndItsResultIsReported() throws Exception {
        int before = reports.size();
        // The polled config must yield probe task t1: a resolve at version 1 whose IPs include
        // 127.0.0.1.
        PollingConfigManager.getInstance().start();

        JSONObject probe = waitForBean(before, "probe", "t", "t1").getJSONArray("data").getJSONObject(0).getJSONObject("e");
        assertEquals("resolve", probe.getString("name"));
        assertEquals("t1", probe.getString("t"));
        assertEquals(1, probe.getIntValue("version"));
        assertTrue(probe.getJSONArray("ips").contains("127.0.0.1"));
    }

    @Test
    public void goingToTheBackgroundReportsThePagesPath() throws Exception {
        int before = reports.size();
        ActivityController<TribeLauncherActivity> page = Robolectric.buildActivity(TribeLauncherActivity.class).setup();
        // Pausing and stopping the only page sends the app to the background, which triggers the
        // path_2 report.
        page.pause().stop();

        JSONObject report = waitForBean(before, "path_2", "page_root", TribeLauncherActivity.class.getName());
        JSONArray types = new JSONArray();
        for (Object bean : report.getJSONArray("data")) {
            JSONObject e = ((JSONObject) bean).getJSONObject("e");
            if (TribeLauncherActivity.class.getName().equals(e.getString("page_root"))) {
                types.add(e.getIntValue("type"));
            }
        }
        // The launcher page's beans carry types 0, 4 and 1, in that order.
        assertEquals(JSONArray.parse("[0,4,1]"), types);
        assertEquals(DYUUIDUtils.getUUID(), report.getJSONObject("common").getString("d"));
    }

    @Test
    public void anActiveProbeFollowsItsPushTaskAndAPerformanceToolDeviceStreamsMetrics() throws Exception {
        // Waits for the start's own poll to set version 1, so the count taken next excludes that
        // poll's reports.
        waitUntil(() -> ProbeTaskManager.getInstance().getVersion() == 1); // the start's own poll
        int before = reports.size();
        // Going active must run push task push1 as a curl with code 200 and register this device's
        // UUID as an active did.
        PollingConfigManager.getInstance().onActive();
        JSONObject curl = waitForBean(before, "probe", "pushTaskId", "push1").getJSONArray("data").getJSONObject(0).getJSONObject("e");
        assertEquals("curl", curl.getString("name"));
        assertEquals("push1", curl.getString("pushTaskId"));
        assertEquals(200, curl.getIntValue("code"));
        assertTrue(server.data().getJSONArray("apmActiveDids").contains(DYUUIDUtils.getUUID()));

        JSONArray texts = server.data().getJSONArray("wsTexts");
        int sent = texts.size();
        server.data().getJSONArray("apmPerformanceToolDids").add(DYUUIDUtils.getUUID());
        AnalysisRuleManager.update(RuntimeEnvironment.getApplication(), DYUUIDUtils.getUUID());
        // Listing the UUID and updating the rules marks this device as a performance-tool device.
        assertTrue(AnalysisRuleManager.isPerformanceToolDid());
        // its frame counter re-posts itself every frame: let frames come with the clock only
        ShadowChoreographer.setPaused(true);
        PerformanceToolDataManager.getInstance().init();
        waitUntil(() -> texts.size() > sent);
        // The last WebSocket text must be an events message whose first metric is cpu.
        JSONObject tick = JSONObject.parseObject(texts.getString(texts.size() - 1));
        assertEquals("events", tick.getString("event"));
        assertEquals("cpu", tick.getJSONObject("data").getJSONArray("metrics").getJSONObject(0).getString("ac"));
        // Removes the device again so later code no longer treats it as a performance-tool device.
        server.data().getJSONArray("apmPerformanceToolDids").clear();
        AnalysisRuleManager.update(RuntimeEnvironment.getApplication(), DYUUIDUtils.getUUID());
    }

    /** The first bean reported after before under tag whose values have field = value. */
    private JSONObject waitForBean(int before, String tag, String field, String value) throws Exception {
        // One-element array so the lambda can hand back the match.
        JSONObject[] found = new JSONObject[1];
        waitUntil(() -> {
            for (int i = before; i < reports.size() && found[0] == null; i++) {
                JSONObject entry = reports.getJSONObject(i);
                if (tag.equals(entry.getString("tag"))) {
                    for (Object bean : entry.getJSONObject("report").getJSONArray("data")) {
                        JSONObject e = ((JSONObject) bean).getJSONObject("e");
                        if (found[0] == null && value.equals(e.getString(field))) {
                            // Returns the whole report holding the bean, not the bean, and stops
                            // scanning once one is found.
                            found[0] = entry.getJSONObject("report");
                        }
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Lets a condition throw checked exceptions, which waitUntil passes on.
     */
    interface Check {
        boolean done() throws Exception;
    }

    private static void waitUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.done() && System.currentTimeMillis() < end) {
            // the probe threads' delays run on the emulated clock: let it go on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition that is still false fails with timed
        // out.
        assertTrue("timed out", check.done());
    }
}
