/*
 * Times each OkHttp call from its callStart to its callEnd or callFailed, keeping one CallRecord
 * per Call in a concurrent map. Every event handler fetches or lazily creates the record, stamps a
 * phase start with System.nanoTime(), and on the matching end event stores the elapsed
 * milliseconds in the record's NetworkInfo. finish() removes the record, so each call is reported
 * at most once. onConnectIp fires earlier, from connectionAcquired, as soon as the server address
 * is known.
 */
package com.evmeto.sdk.net.eventlistener;

import android.content.Context;

import com.evmeto.sdk.net.business.DyNetworkBusinessManager;
import com.evmeto.sdk.net.exceptions.RequestException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Times each call's phases into a NetworkInfo. When the call ends or fails the info goes to the
 * AnalysisListener, and the outcome to DyNetworkBusinessManager's LogUploadCallback: completed
 * calls with a 2xx/3xx status through the plain overload, failed calls and other statuses
 * through the overload with an exception. One instance serves all calls of a client.
 */
public class DYNetworkEventListener extends EventListener {

    /**
     * Passed as the first argument of every LogUploadCallback.onResponse call made by finish().
     */
    private static final String TAG = "sdkNet";

    /**
     * Only the application context is kept, because this listener serves every call of the client.
     * A null context makes every call's networkType unknown.
     */
    private final Context context;
    /**
     * Volatile because it may be set on one thread while OkHttp threads read it. Readers copy it
     * to a local before the null check, so a concurrent set to null cannot slip in between the
     * check and the call.
     */
    private volatile AnalysisListener analysisListener;
    /**
     * Several calls run at once on different OkHttp threads, hence the concurrent map. Entries are
     * added on a call's first event and removed only in finish().
     */
    private final Map<Call, CallRecord> records = new ConcurrentHashMap<>();

    public DYNetworkEventListener(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /**
     * Per-call state: the info being filled in and the start time of the phase in progress.
     */
    private static final class CallRecord {
        final NetworkInfo info = new NetworkInfo();
        final long callStart = System.nanoTime();
        /**
         * Phase start stamps in System.nanoTime() units. They stay 0 until their start event
         * arrives and are overwritten when a phase runs again.
         */
        long dnsStart;
        long connectStart;
        long secureConnectStart;
        long requestHeadersStart;
        long requestBodyStart;
        long responseHeadersStart;
        long responseBodyStart;
        /**
         * Set by the first requestHeadersStart, so that a second one within the same call marks it
         * as a retry.
         */
        boolean requestSent;
        /**
         * Kept for the log message only, since NetworkInfo has no field for it.
         */
        String responseMessage;
    }

    /**
     * Integer division truncates. For example, 2,999,999 ns gives 2 ms.
     */
    private static long millisSince(long startNanos) {
        return (System.nanoTime() - startNanos) / 1000000L;
    }

    private CallRecord record(Call call) {
        CallRecord record = records.get(call);
        if (record == null) {
            // Events may come for a call whose callStart was missed; start its record now.
            record = new CallRecord();
            Request request = call.request();
            // The url is taken from the call's original request, so it does not follow redirects.
            record.info.url = request.url().toString();
            record.info.method = request.method();
            record.info.networkType = DYTelephonyManager.getNetworkType(context);
            records.put(call, record);
        }
        return record;
    }

    @Override
    public void callStart(Call call) {
        // Drops any record already made for this call, so callStart, the base of
        // connectionAcquiredTime, is taken at this event.
        records.remove(call);
        record(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        record(call).dnsStart = System.nanoTime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        CallRecord record = record(call);
        record.info.dnsTime = millisSince(record.dnsStart);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        CallRecord record = record(call);
        record.connectStart = System.nanoTime();
        // The address being tried. It is replaced in connectionAcquired by the route actually
        // used, which also covers pooled connections that never reach connectStart.
        record.info.remoteAddress = inetSocketAddress;
    }

    @Override
    public void secureConnectStart(Call call) {
        record(call).secureConnectStart = System.nanoTime();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        CallRecord record = record(call);
        record.info.secureConnectTime = millisSince(record.secureConnectStart);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        CallRecord record = record(call);
        record.info.connectTime = millisSince(record.connectStart);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        CallRecord record = record(call);
        // A failed attempt still records its time. If OkHttp then tries another route, that
        // attempt's connectStart and connectEnd overwrite it.
        record.info.connectTime = millisSince(record.connectStart);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        CallRecord record = record(call);
        // Measured from the start of the call rather than from a phase start. For example, if DNS
        // takes 20 ms and connecting takes 100 ms, the value is about 120.
        record.info.connectionAcquiredTime = millisSince(record.callStart);
        InetSocketAddress address = connection.route().socketAddress();
        record.info.remoteAddress = address;
        AnalysisListener listener = analysisListener;
        // getAddress() is null for an unresolved address, in which case no IP is reported.
        if (listener != null && address.getAddress() != null) {
            listener.onConnectIp(record.info.url, address.getAddress().getHostAddress());
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        CallRecord record = record(call);
        // Any resend within the call, such as following a redirect, reaches this point a second
        // time.
        if (record.requestSent) {
            record.info.retry = true;
        }
        record.requestSent = true;
        record.requestHeadersStart = System.nanoTime();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        CallRecord record = record(call);
        record.info.requestHeadersTime = millisSince(record.requestHeadersStart);
        // Read from the request as it went on the wire, so a header added by an interceptor is
        // seen here.
        record.info.requestId = request.header("x-dy-traceid");
    }

    @Override
    public void requestBodyStart(Call call) {
        record(call).requestBodyStart = System.nanoTime();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        CallRecord record = record(call);
        record.info.requestBodyTime = millisSince(record.requestBodyStart);
    }

    @Override
    public void responseHeadersStart(Call call) {
        record(call).responseHeadersStart = System.nanoTime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        CallRecord record = record(call);
        record.info.responseHeadersTime = millisSince(record.responseHeadersStart);
        // Overwritten on each response, so a 302 followed by a 200 leaves 200.
        record.info.responseCode = response.code();
        record.responseMessage = response.message();
    }

    @Override
    public void responseBodyStart(Call call) {
        record(call).responseBodyStart = System.nanoTime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        CallRecord record = record(call);
        record.info.responseBodyTime = millisSince(record.responseBodyStart);
    }

    @Override
    public void callEnd(Call call) {
        finish(call, null);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        finish(call, ioe);
    }

    private void finish(Call call, IOException ioe) {
        // Removing the record first makes a second end or failure event for the same call a no-op.
        CallRecord record = records.remove(call);
        if (record == null) {
            return;
        }
        NetworkInfo info = record.info;
        if (ioe != null) {
            // Completed calls keep the default errorCode of 0.
            info.errorCode = -1;
            info.errorMessage = ioe.getMessage();
            info.exception = ioe.toString();
        }

        AnalysisListener listener = analysisListener;
        if (listener != null) {
            listener.onNetworkInfo(info);
        }

        DyNetworkBusinessManager.LogUploadCallback logUploadCallback = DyNetworkBusinessManager.getLogUploadCallback();
        if (logUploadCallback != null) {
            // Gives "-1" when no response headers ever arrived.
            String statusCode = String.valueOf(info.responseCode);
            if (ioe != null) {
                logUploadCallback.onResponse(TAG, info.url, statusCode, ioe.getMessage(), ioe);
            } else if (info.responseCode < 200 || info.responseCode >= 400) {
                String msg = record.responseMessage == null ? "HTTP " + info.responseCode
                        : "HTTP " + info.responseCode + " " + record.responseMessage;
                logUploadCallback.onResponse(TAG, info.url, statusCode, msg, new RequestException(msg));
            } else {
                logUploadCallback.onResponse(TAG, info.url, statusCode, record.responseMessage);
            }
        }
    }
}
