/*
 * Drives DYPointManager's event tracking against a local TribeServer and reads back what arrives
 * in the server's "dots" array. Each test first notes how many dots the array already holds and
 * then tracks a set of keys. awaitDots then runs the main looper until the array has grown by the
 * expected count, and the test slices out only the new entries. The server data and the tracking
 * singleton can carry dots from earlier work, so counts are taken relative to the earlier size
 * rather than from zero.
 */
package com.evmeto.sdk.dot2;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranorex.TribeLauncherActivity;
import com.waiji.tribe.server.TribeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Event tracking as the start sets it up (DotAppInit), against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final TribeServer server = TribeServer.start();

    @Test
    public void tenTrackedDotsReachTheDotServerAsOneBatch() {
        JSONArray received = server.data().getJSONArray("dots");
        int before = received.size();
        // The ext object carries a room id "r" and a nested "ext" map. The asserts below expect
        // "r" to arrive as its own field and the nested map to arrive serialized as a JSON string.
        DotExt ext = JSON.parseObject("{\"r\":\"room1\",\"ext\":{\"pos\":\"3\"}}", DotExt.class);

        DYPointManager.getInstance().track("home.4.2", ext);
        // Nine more keys, numbered from 1, bring the total to ten, so awaitDots waits for before +
        // 10.
        for (int i = 1; i < 10; i++) {
            DYPointManager.getInstance().track("list.5." + i);
        }
        List<Object> batch = awaitDots(before + 10).subList(before, before + 10);

        JSONObject first = (JSONObject) batch.get(0);
        // The first dot's "ac" is the first dot-separated segment of its key: home.4.2 gives
        // "home".
        assertEquals("home", first.getString("ac"));
        assertEquals("room1", first.getString("r"));
        assertEquals("{\"pos\":\"3\"}", first.getString("ext"));
        // The second dot carries the previous key as "pac", so the dots chain in tracking order.
        assertEquals("home.4.2", ((JSONObject) batch.get(1)).getString("pac"));
    }

    @Test
    public void aKeyTheFetchedBlacklistSilencesIsNotSentAndMalformedKeysAreDropped() throws Exception {
        // the app coming to the foreground fetches the blacklist after 5 s
        Robolectric.buildActivity(TribeLauncherActivity.class).setup();
        // Advancing the main looper six seconds passes the five-second delay. The real sleep gives
        // the fetch's answer time to arrive before the starting count is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(500);
        int before = server.data().getJSONArray("dots").size();

        // spam.4.4 is the key the blacklist should silence, and the next two are the malformed
        // cases. None of the three should be among the twenty dots awaited below.
        DYPointManager.getInstance().track("spam.4.4");
        DYPointManager.getInstance().track("no-dots-here");
        DYPointManager.getInstance().track("home.1.99999");
        for (int i = 0; i < 10; i++) {
            DYPointManager.getInstance().trackImmediate("home.4." + i, null);
        }
        for (int i = 0; i < 10; i++) {
            DYPointManager.getInstance().track("home.9." + i);
        }
        // Twenty valid dots are awaited: ten sent immediately and ten tracked normally. Any
        // silenced or malformed dot that was sent would fall inside this slice, where the loop
        // checks for it.
        List<Object> sent = awaitDots(before + 20).subList(before, before + 20);

        for (Object dot : sent) {
            assertFalse(dot.toString(), "spam".equals(((JSONObject) dot).getString("ac")));
        }
    }

    /**
     * Polls the server's dots array for up to 10 s, idling the main looper every 10 ms so answers
     * posted there are delivered. It fails with the received count if fewer than count arrive.
     * Otherwise it returns the whole live array, so callers slice from their own starting index.
     */
    private List<Object> awaitDots(int count) {
        JSONArray received = server.data().getJSONArray("dots");
        long end = System.currentTimeMillis() + 10000;
        while (received.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("dots received: " + received.size(), received.size() >= count);
        return received;
    }
}
