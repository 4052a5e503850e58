/*
 * Checks the network SDK against a local TribeServer: services built by ServiceGenerator, the
 * interceptors' headers and retries, the host override in shared preferences, server time sync
 * through DYNetTime, and error envelopes reaching APISubscriber. Each call goes through the Result
 * subscriber, and idleUntil pumps the main looper until Result's done counter moves, because
 * answers reach subscribers there. setUp first waits for the app start's own time sync and login
 * check, watching ConfigInitManager's private tokenChecked flag through reflection. It then sets
 * the server clock offset to zero.
 */
package com.evmeto.sdk.net;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dranorex.api.group.bean.GroupInfoListBean;
import com.dranorex.api.group.net.GroupApi;
import com.evmeto.module.base.ConfigInitManager;
import com.evmeto.module.bridge.net.FrontEndNetWorkUtils;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.waiji.tribe.server.Reply;
import com.waiji.tribe.server.Request;
import com.waiji.tribe.server.TribeServer;
import com.waiji.tribe.server.UserEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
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

    /**
     * The test passes 3 here and expects exactly three server calls: two that fail and one that
     * succeeds.
     */
    interface ProbeApi {
        @GET("test/probe")
        Observable<JSONObject> probe(@Query("retryTimes") int retryTimes);
    }

    /**
     * Two POSTs to the same path with the same file value, one form-encoded and one multipart, so
     * that their auth signatures can be compared.
     */
    interface SignedApi {
        @FormUrlEncoded
        @POST("test/signed")
        Observable<JSONObject> form(@Query("name_time") long time, @retrofit2.http.Field("file") String file);

        @Multipart
        @POST("test/signed")
        Observable<JSONObject> upload(@Query("name_time") long time, @Part MultipartBody.Part file);
    }

    private TribeServer server;
    /**
     * Atomic, so the route handler's writes are seen by the test whichever thread the server runs
     * the handler on.
     */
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
            // A fresh counter of 1 against an expected 0 makes idleUntil idle the looper once and
            // return at once.
            idleUntil(new AtomicInteger(1), 0);
            Thread.sleep(10);
        }
        // A zero offset makes the server report the local clock again, whatever a test set before.
        server.data().put("clockOffsetSeconds", 0);
    }

    @Test
    public void requestsCarryTheInterceptorsHeadersAndFailedOnesAreRetried() {
        // The first two calls throw and the third answers ok. A result therefore arrives only if
        // the client retried, and the count of three shows it stopped once a call succeeded.
        server.route("GET", "/test/probe", request -> {
            lastRequest.set(request);
            if (calls.incrementAndGet() < 3) {
                throw new IllegalStateException("busy");
            }
            return Reply.ok(new JSONObject());
        });
        Result<JSONObject> result = call(ServiceGenerator.createHostService(ProbeApi.class).probe(3));

        assertEquals(3, calls.get());
        assertNotNull(result.data);
        // Only the last attempt's headers are checked, which shows that retried requests carry the
        // headers too.
        Request request = lastRequest.get();
        assertEquals("android", request.header("clientSys"));
        assertNotNull(request.header("auth"));
        assertNotNull(request.header("time"));
        assertNotNull(request.header("deviceId"));
    }

    @Test
    public void theHostQueryChoosesTheServer() {
        // With the override off, the host passed to doRequest decides where the request goes.
        mockHost(null);
        Result<String> result = new Result<>();

        // The last argument receives the answer; idleUntil waits for its first onNext or onError.
        FrontEndNetWorkUtils.doRequest(FrontEndNetWorkUtils.AUTHTYPE_NO_AUTH, server.url(), "h5api/notices",
                new HashMap<>(), null, new HashMap<>(), result);
        idleUntil(result.done, 1);

        assertTrue(String.valueOf(result.data), String.valueOf(result.data).contains("welcome"));
    }

    @Test
    public void anErrorEnvelopeReachesTheSubscriberWithTheServersCodeAndMessage() {
        // Without a session, the server answers the group list with its not-logged-in envelope.
        // APISubscriber unpacks that envelope into onError's code and message.
        Result<GroupInfoListBean> result = call(ServiceGenerator.createHostService(GroupApi.class).getMyGroupList(20, 0));

        assertEquals(UserEndpoints.ERROR_NOT_LOGGED_IN, result.code);
        assertEquals("登录已失效", result.msg);
    }

    @Test
    public void serverTimeFollowsTheServerThenTheLoginCheckRuns() throws Exception {
        // The server clock runs 3600 s ahead, and NO_OFFSET clears the client's stored difference,
        // so only the sync can set it.
        server.data().put("clockOffsetSeconds", 3600);
        DYNetTime.setTimeDiff(DYNetTime.NO_OFFSET);
        ConfigInitManager manager = ConfigInitManager.getInstance();
        Field tokenChecked = ConfigInitManager.class.getDeclaredField("tokenChecked");
        tokenChecked.setAccessible(true);
        tokenChecked.setBoolean(manager, false);

        AtomicInteger synced = new AtomicInteger();
        // The callback chains onTimeSynced the way the start does. The final assert shows that
        // this call is what sets tokenChecked.
        DYNetTime.syncTime(() -> {
            synced.incrementAndGet();
            manager.onTimeSynced();
        });
        idleUntil(synced, 1);

        // One second of slack covers rounding to seconds and the gap between the server's clock
        // read and the client's.
        assertTrue(Math.abs(DYNetTime.getTimeDiff() - 3600) <= 1);
        assertTrue(tokenChecked.getBoolean(manager));
    }

    @Test
    public void aFailedTimeSyncKeepsTheLocalClock() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the overridden host refuses the connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        mockHost("http://127.0.0.1:" + closedPort);
        DYNetTime.setTimeDiff(DYNetTime.NO_OFFSET);

        AtomicInteger synced = new AtomicInteger();
        DYNetTime.syncTime(synced::incrementAndGet);
        idleUntil(synced, 1);

        // The failed sync leaves the difference at NO_OFFSET, so server time matches local time to
        // within one second.
        assertEquals(DYNetTime.NO_OFFSET, DYNetTime.getTimeDiff());
        assertEquals(System.currentTimeMillis() / 1000, DYNetTime.getServerTimeSeconds(), 1);
    }

    @Test
    public void aFilePartIsSignedUnderItsFieldName() {
        List<String> auths = new CopyOnWriteArrayList<>();
        // Records each request's auth header. Two equal values mean the file was signed under its
        // field name in both encodings.
        server.route("POST", "/test/signed", request -> {
            auths.add(request.header("auth"));
            return Reply.ok(new JSONObject());
        });
        SignedApi api = ServiceGenerator.createHostService(SignedApi.class);
        call(api.form(1700000000L, "abc"));
        // The part has the same field name and the same content "abc" as the form field above,
        // with a file name added.
        call(api.upload(1700000000L, MultipartBody.Part.createFormData("file", "a.mp4", RequestBody.create(null, "abc"))));

        assertEquals(2, auths.size());
        assertEquals(auths.get(0), auths.get(1));
    }

    /**
     * Turns the host override on with the given URL, or off when url is null. commit writes
     * synchronously, so the next request already reads the new setting.
     */
    private static void mockHost(String url) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(NetConstants.spMockHttpKey, Context.MODE_PRIVATE).edit()
                .putBoolean(NetConstants.mockHttpEnableKey, url != null)
                .putString(NetConstants.mockHttpUrlKey, url)
                .commit();
    }

    /**
     * A subscriber that records the outcome and bumps done once per onNext or onError; idleUntil
     * waits on that counter.
     */
    private static class Result<T> extends APISubscriber<T> {
        final AtomicInteger done = new AtomicInteger();
        T data;
        int code;
        String msg;

        @Override
        protected void onError(int code, String msg, Throwable t) {
            this.code = code;
            this.msg = msg;
            done.incrementAndGet();
        }

        @Override
        public void onNext(T data) {
            this.data = data;
            done.incrementAndGet();
        }
    }

    /**
     * Subscribes, then pumps the main looper until the first outcome. Fields that outcome does not
     * set stay at their defaults: null data or a code of 0.
     */
    private static <T> Result<T> call(Observable<T> observable) {
        Result<T> result = new Result<>();
        observable.subscribe(result);
        idleUntil(result.done, 1);
        return result;
    }

    /**
     * Idles the looper and checks the counter every 10 ms, at least once even past the limit.
     * After 10 s it throws, saying how far the count got.
     */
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

    @Test
    public void aServiceWithItsOwnTimeoutsLeavesTheAppsRequestLimitsAlone() {
        // The shared client's dispatcher limit is read before and after, to show that a service
        // with its own timeouts leaves it unchanged.
        int maxRequests = OkHttpClientProvider.instance.getClient().dispatcher().getMaxRequests();
        ServiceGenerator.createServiceWithTimeouts(ProbeApi.class, 1000, 1000, 1000);
        assertEquals(maxRequests, OkHttpClientProvider.instance.getClient().dispatcher().getMaxRequests());
    }
}
