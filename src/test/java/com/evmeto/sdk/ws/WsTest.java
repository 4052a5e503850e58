/*
 * Checks how the app opens its websocket against the server replacement, whose data() JSON records
 * gateway state (wsGates), opened connections (wsConnections) and received frames (wsFrames). Each
 * test first clears the connection manager's static instance through reflection, then calls
 * WsInitManager.fetchWsConfig(). It then polls with waitUntil until server records or private
 * manager fields reach the expected values. The first test sends a frame once the socket is open
 * and checks that both kinds of listener get the reply. The second turns gate2 off and checks that
 * the manager stops retrying and that a send answers null. tearDown turns gate2 back on.
 */
package com.evmeto.sdk.ws;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.waiji.tribe.server.TribeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import okio.ByteString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The long connection as the app's start opens it (WsAppInit → WsInitManager), against the server
 * replacement's ws config and gateways, which the app reaches through its mock-host setting.
 */
@RunWith(RobolectricTestRunner.class)
public class WsTest {

    private TribeServer server;
    /**
     * The live wsGates object from the server's data, so a put here changes whether the server
     * accepts that gateway path.
     */
    private JSONObject gates;

    @Before
    public void setUp() throws Exception {
        server = TribeServer.start();
        gates = server.data().getJSONObject("wsGates");
        // the connection manager lives as long as the process: start it afresh, as a new process would
        Field instance = WsConnectManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null drops any manager a prior test left behind.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Undoes the second test's put of false, since this gates object belongs to the server's
        // shared data.
        gates.put("/v1/ws/gate2", true);
    }

    @Test
    public void connectsPastTheDownGatewayAfterTheBackoffAndRepliesReachListenersByOpAndSeq() throws Exception {
        JSONArray connections = server.data().getJSONArray("wsConnections");
        // Counting connections first makes the wait look for a new entry, whatever earlier tests
        // recorded.
        int before = connections.size();
        long start = System.currentTimeMillis();
        WsInitManager.getInstance().fetchWsConfig();
        waitUntil(() -> connections.size() > before);

        // gate1 is down: the second node, after baseDelay 100 * factor 2 (jitter may add half)
        assertEquals("/v1/ws/gate2", connections.get(connections.size() - 1));
        // 100 × 2 = 200 ms is the smallest delay; jitter only adds, so a lower bound is all the
        // test can check.
        assertTrue(System.currentTimeMillis() - start >= 200);

        // Filled by the callbacks; waitUntil polls them while running the main looper.
        AtomicReference<BaseProto> byOp = new AtomicReference<>();
        AtomicReference<BaseProto> bySeq = new AtomicReference<>();
        WsMessageManager.getInstance().registerListener(7, new OnMessageListener<BaseProto>() {
            @Override
            public void onMessage(BaseProto bean) {
                byOp.set(bean);
            }
        });
        BaseProto payload = new BaseProto.Builder().setOp(42).setBody(ByteString.encodeUtf8("hi")).buildProto();
        // Sending before the state is 1 and the socket is set would not reach an open connection.
        waitForOpen();
        // Op 7 matches the listener registered above, so one reply should reach both listeners:
        // one by op, one by the request's sequence.
        WsMessageManager.getInstance().sendWithListener(7, payload, new OnMessageListener<BaseProto>() {
            @Override
            public void onMessage(BaseProto bean) {
                bySeq.set(bean);
            }
        });
        waitUntil(() -> byOp.get() != null && bySeq.get() != null);

        assertEquals(payload, byOp.get());
        assertEquals(payload, bySeq.get());
        JSONArray frames = server.data().getJSONArray("wsFrames");
        // The last recorded frame is the one just sent.
        JSONObject frame = frames.getJSONObject(frames.size() - 1);
        assertEquals(1, frame.getIntValue("ver"));
        assertEquals(7, frame.getIntValue("op"));
        // The frame's seq must equal the current SeqManager counter, i.e. the value this send
        // used.
        assertEquals(SeqManager.sequence.get(), frame.getIntValue("seq"));
    }

    @Test
    public void withEveryGatewayDownItGivesUpAfterTheLastNodeAndAFailedSendAnswersNull() throws Exception {
        gates.put("/v1/ws/gate2", false);
        JSONArray connections = server.data().getJSONArray("wsConnections");
        int before = connections.size();
        WsInitManager.getInstance().fetchWsConfig();
        Field state = WsConnectManager.class.getDeclaredField("state");
        state.setAccessible(true);
        Field retries = WsConnectManager.class.getDeclaredField("retryCount");
        retries.setAccessible(true);
        // toString() lets the check work whether retryCount is an int or a boxed counter; state -1
        // is the value the test treats as given up.
        waitUntil(() -> retries.get(WsConnectManager.getInstance()).toString().equals("2")
                && state.getInt(WsConnectManager.getInstance()) == -1);
        // Neither gateway accepted, so no connection is recorded.
        assertEquals(before, connections.size());

        AtomicReference<String> answer = new AtomicReference<>();
        // String.valueOf turns a null reply into "null". The assertion runs right after the call
        // with no wait, so the callback must run during sendWithListener.
        WsMessageManager.getInstance().sendWithListener(3, null, new OnMessageListener<BaseProto>() {
            @Override
            public void onMessage(BaseProto bean) {
                answer.set(String.valueOf(bean));
            }
        });
        assertEquals("null", answer.get());
    }

    /** Until the manager's socket is the one the last connection opened. */
    private void waitForOpen() throws Exception {
        Field socket = WsMessageManager.class.getDeclaredField("webSocket");
        socket.setAccessible(true);
        Field state = WsConnectManager.class.getDeclaredField("state");
        state.setAccessible(true);
        waitUntil(() -> state.getInt(WsConnectManager.getInstance()) == 1 && socket.get(WsMessageManager.getInstance()) != null);
    }

    interface Check {
        boolean done() throws Exception;
    }

    /**
     * Polls for up to 10 s, running pending main-looper work and sleeping 10 ms each round. The
     * last assertTrue checks once more, so a timeout fails with "timed out".
     */
    private static void waitUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", check.done());
    }
}
