/*
 * Checks DYLog's records and their upload against TribeServer's log endpoint. Records written with
 * CrashLog and StepLog are sent by DYLogUploadManager, and the test finds them in the server's
 * logs array by the text in their data. The upload host comes from a shared-preferences mock URL
 * that mockHost rewrites, which lets a test point uploads at a port nothing listens on. tearDown
 * puts the server URL and an enabled status back. Waits drain the main looper and watch OkHttp's
 * dispatcher for calls to the collect URL.
 */
package com.evmeto.lib.dylog;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.dylog.log.CrashLog;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.dylog.upload.DYLogUploadManager;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.NetConstants;
import com.evmeto.sdk.net.OkHttpClientProvider;
import com.waiji.tribe.server.TribeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DYLog's records and their upload as the app's start sets them up (the config asked for by
 * NetSDKAppInit), against the log server of the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DYLogUploadTest {

    private TribeServer server;

    @Before
    public void setUp() {
        server = TribeServer.start();
        // the start's config request answers on an OkHttp thread
        await(() -> !logCallsInFlight());
    }

    @After
    public void tearDown() {
        server.data().getJSONObject("logUploadConfig").put("status", "1");
        mockHost(server.url());
    }

    @Test
    public void theStartGetsTheConfigAndUploadSendsTheRecords() {
        // Status 1 here comes from the config the start fetched from the server.
        assertEquals("1", DYLogUploadManager.getInstance().getUploadLogBean().status);
        String mark = "crash-" + System.nanoTime();
        CrashLog.log(mark);
        StepLog.log("DYLogUploadTest", mark);

        DYLogUploadManager.getInstance().upload();
        // Done only when no record files are waiting and the mark arrived in both the crash and
        // the step type.
        await(() -> DYLog.waitingFiles().length == 0 && typesWith(mark).size() == 2);

        // An empty text matches every received record, so this checks that network records were
        // sent as well.
        assertTrue(typesWith("").contains("network"));
    }

    @Test
    public void aFailedUploadKeepsItsRecordsForTheNext() throws Exception {
        // Binding port 0 takes a free port, and closing it right away leaves a URL where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            mockHost("http://127.0.0.1:" + socket.getLocalPort());
        }
        String first = "first-" + System.nanoTime();
        CrashLog.log(first);
        DYLogUploadManager.getInstance().upload();
        // the failure itself makes the net SDK's log callback try another upload, which fails too
        await(() -> !logCallsInFlight());
        // The failed records stay behind as waiting files.
        assertTrue(DYLog.waitingFiles().length > 0);

        mockHost(server.url());
        String second = "second-" + System.nanoTime();
        CrashLog.log(second);
        DYLogUploadManager.getInstance().upload();
        await(() -> DYLog.waitingFiles().length == 0 && typesWith(second).size() == 1);
        // The next successful upload also carries the first, earlier failed record, exactly once.
        assertEquals(1, typesWith(first).size());
    }

    @Test
    public void withUploadsSwitchedOffNothingIsSent() throws Exception {
        server.data().getJSONObject("logUploadConfig").put("status", "0");
        DYLogUploadManager.getInstance().fetchConfig();
        // fetchConfig answers asynchronously, so the test waits until the manager's status reads
        // 0.
        await(() -> "0".equals(DYLogUploadManager.getInstance().getUploadLogBean().status));
        String mark = "kept-" + System.nanoTime();
        CrashLog.log(mark);

        DYLogUploadManager.getInstance().upload();

        // Checked at once: with uploads off, no collect call is queued and nothing with the mark
        // reaches the server.
        assertTrue(!logCallsInFlight() && typesWith(mark).isEmpty());
        File current = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dylog/dylog.log");
        // The record stays in the current log file under the files dir.
        assertTrue(Okio.buffer(Okio.source(current)).readUtf8().contains(mark));
    }

    /** Types of the records the server received whose data contains text. */
    private Set<String> typesWith(String text) {
        Set<String> types = new HashSet<>();
        for (Object record : server.data().getJSONArray("logs").toArray()) {
            if (String.valueOf(((JSONObject) record).get("data")).contains(text)) {
                types.add(((JSONObject) record).getString("type"));
            }
        }
        return types;
    }

    private static boolean logCallsInFlight() {
        // Running and queued calls are gathered into one list and matched by the collect URL
        // prefix.
        Dispatcher dispatcher = OkHttpClientProvider.instance.getClient().dispatcher();
        List<Call> calls = new ArrayList<>(dispatcher.runningCalls());
        calls.addAll(dispatcher.queuedCalls());
        for (Call call : calls) {
            if (call.request().url().toString().startsWith(DYHostAPI.mapmCollectUrl)) {
                return true;
            }
        }
        return false;
    }

    private static void mockHost(String url) {
        // commit writes synchronously, so the next request already sees the new host.
        RuntimeEnvironment.getApplication().getSharedPreferences(NetConstants.spMockHttpKey, Context.MODE_PRIVATE).edit()
                .putString(NetConstants.mockHttpUrlKey, url)
                .commit();
    }

    /**
     * Polls for up to 10 s in real time, draining the main looper between checks, and throws
     * AssertionError on timeout or interrupt.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
