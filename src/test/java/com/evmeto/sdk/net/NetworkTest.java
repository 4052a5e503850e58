package com.evmeto.sdk.net;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.module.base.ConfigInitManager;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.waiji.tribe.server.Reply;
import com.waiji.tribe.server.Request;
import com.waiji.tribe.server.TribeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The net SDK as the app's start sets it up (NetSDKAppInit), against the server replacement that
 * the host points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    interface ProbeApi {
        @GET("test/probe")
        Observable<JSONObject> probe(@Query("retryTimes") int retryTimes);

        @GET("test/probe")
        Observable<JSONObject> probeAt(@Query("host") String host);
    }

    private TribeServer server;
    private final AtomicReference<Request> lastRequest = new AtomicReference<>();
    private final AtomicInteger calls = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = TribeServer.start();
        // the start's own time sync answers on the main looper and ends in the login check: let it
        // land first, so it doesn't race the syncs below
        Field tokenChecked = ConfigInitManager.class.getDeclaredField("tokenChecked");
        tokenChecked.setAccessible(true);
        tokenChecked.setBoolean(ConfigInitManager.getInstance(), false);
        long end = System.currentTimeMillis() + 10000;
        while (!tokenChecked.getBoolean(ConfigInitManager.getInstance()) && System.currentTimeMillis() < end) {
            idleUntil(new AtomicInteger(1), 0);
            Thread.sleep(10);
        }
        server.data().put("clockOffsetSeconds", 0);
    }

    @Test
    public void requestsCarryTheInterceptorsHeadersAndFailedOnesAreRetried() {
        server.route("GET", "/test/probe", request -> {
            lastRequest.set(request);
            if (calls.incrementAndGet() < 3) {
                throw new IllegalStateException("busy");
            }
            return Reply.ok(new JSONObject());
        });
        Result result = call(ServiceGenerator.createHostService(ProbeApi.class).probe(3));

        assertEquals(3, calls.get());
        assertNotNull(result.data);
        Request request = lastRequest.get();
        assertEquals("android", request.header("clientSys"));
        assertNotNull(request.header("auth"));
        assertNotNull(request.header("time"));
        assertNotNull(request.header("deviceId"));
    }

    @Test
    public void theHostQueryChoosesTheServer() {
        mockHost(null);
        server.route("GET", "/test/probe", request -> Reply.ok(new JSONObject()));

        Result result = call(ServiceGenerator.createDefaultService(ProbeApi.class).probeAt(server.url()));

        assertNotNull(result.data);
    }

    @Test
    public void anErrorEnvelopeReachesTheSubscriberWithTheServersCodeAndMessage() {
        server.route("GET", "/test/probe", request -> Reply.error(1001, "group is full"));

        Result result = call(ServiceGenerator.createHostService(ProbeApi.class).probe(1));

        assertEquals(1001, result.code);
        assertEquals("group is full", result.msg);
    }

    @Test
    public void serverTimeFollowsTheServerThenTheLoginCheckRuns() throws Exception {
        server.data().put("clockOffsetSeconds", 3600);
        DYNetTime.setTimeDiff(DYNetTime.NO_OFFSET);
        ConfigInitManager manager = ConfigInitManager.getInstance();
        Field tokenChecked = ConfigInitManager.class.getDeclaredField("tokenChecked");
        tokenChecked.setAccessible(true);
        tokenChecked.setBoolean(manager, false);

        AtomicInteger synced = new AtomicInteger();
        DYNetTime.syncTime(() -> {
            synced.incrementAndGet();
            manager.onTimeSynced();
        });
        idleUntil(synced, 1);

        assertTrue(Math.abs(DYNetTime.getTimeDiff() - 3600) <= 1);
        assertTrue(tokenChecked.getBoolean(manager));
    }

    @Test
    public void aFailedTimeSyncKeepsTheLocalClock() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        mockHost("http://127.0.0.1:" + closedPort);
        DYNetTime.setTimeDiff(DYNetTime.NO_OFFSET);

        AtomicInteger synced = new AtomicInteger();
        DYNetTime.syncTime(synced::incrementAndGet);
        idleUntil(synced, 1);

        assertEquals(DYNetTime.NO_OFFSET, DYNetTime.getTimeDiff());
        assertEquals(System.currentTimeMillis() / 1000, DYNetTime.getServerTimeSeconds(), 1);
    }

    private static void mockHost(String url) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(NetConstants.spMockHttpKey, Context.MODE_PRIVATE).edit()
                .putBoolean(NetConstants.mockHttpEnableKey, url != null)
                .putString(NetConstants.mockHttpUrlKey, url)
                .commit();
    }

    private static class Result {
        JSONObject data;
        int code;
        String msg;
    }

    private static Result call(Observable<JSONObject> observable) {
        final Result result = new Result();
        final AtomicInteger done = new AtomicInteger();
        observable.subscribe(new APISubscriber<JSONObject>() {
            @Override
            protected void onError(int code, String msg, Throwable t) {
                result.code = code;
                result.msg = msg;
                done.incrementAndGet();
            }

            @Override
            public void onNext(JSONObject data) {
                result.data = data;
                done.incrementAndGet();
            }
        });
        idleUntil(done, 1);
        return result;
    }

    private static void idleUntil(AtomicInteger count, int expected) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (count.get() >= expected) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out: " + count.get() + " of " + expected);
    }
}
