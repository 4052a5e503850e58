/*
 * Implements a network-first cache with fallback as an OkHttp interceptor. A request tagged with a
 * mode-1 policy is sent, and each 2xx body is copied into a process-wide map, keyed by the
 * policy's key or else by method, url and body. When the send throws IOException or the answer is
 * not 2xx, a stored copy no older than maxAge is returned instead. totalBytes sums the stored
 * bodies and is changed only under the map's lock, in store and fromCache.
 */
package com.evmeto.sdk.net.cache;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Applies the CachePolicy found in a request's CachePolicy.HEADER header, which is removed before
 * the request goes on. Requests without the header pass through untouched. Responses are kept in
 * memory for the life of the process, shared by all interceptors this class creates, and the
 * least recently used ones are dropped once the bodies exceed MAX_BYTES.
 */
public class CacheInterceptor implements Interceptor {

    private static final long MAX_BYTES = 4 * 1024 * 1024;

    /**
     * The third argument true gives access order: get and put move an entry to the end, so
     * iteration starts at the least recently used entry.
     */
    private static final Map<String, Entry> entries = new LinkedHashMap<>(16, 0.75f, true);
    private static long totalBytes = 0;

    private CacheInterceptor() {
    }

    public static CacheInterceptor create() {
        return new CacheInterceptor();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String policyValue = request.header(CachePolicy.HEADER);
        if (policyValue == null) {
            return chain.proceed(request);
        }
        request = request.newBuilder().removeHeader(CachePolicy.HEADER).build();
        CachePolicy policy = CachePolicy.parse(policyValue);
        // Unparseable policies and other modes still go to the network, but with the header
        // already stripped.
        if (policy == null || policy.mode != CachePolicy.MODE_NETWORK_ELSE_CACHE) {
            return chain.proceed(request);
        }

        // policy.key is null rather than empty here because parse turns an empty key into null.
        // Building the default key writes the request body into a buffer.
        String key = policy.key != null ? policy.key : keyOf(request);
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // With no fresh entry, the original IOException is rethrown, so the caller sees the
            // real network failure.
            Response cached = fromCache(key, policy.maxAge, request);
            if (cached == null) {
                throw e;
            }
            return cached;
        }

        // Non-2xx answers are never stored. When a fresh copy exists, the unused network response
        // is closed so its connection is released.
        if (!response.isSuccessful()) {
            Response cached = fromCache(key, policy.maxAge, request);
            if (cached == null) {
                return response;
            }
            response.close();
            return cached;
        }

        // The body is read once here so it can be both stored and returned.
        ResponseBody body = response.body();
        MediaType contentType = body.contentType();
        // bytes() consumes the network body, so the returned response is given a new body made
        // from the same bytes.
        byte[] bytes = body.bytes();
        store(key, new Entry(response.protocol(), response.code(), response.message(),
                response.headers(), contentType, bytes, System.currentTimeMillis()));
        return response.newBuilder().body(ResponseBody.create(contentType, bytes)).build();
    }

    /**
     * Method, url and, for requests with a body, the body text.
     */
    private static String keyOf(Request request) throws IOException {
        StringBuilder key = new StringBuilder(request.method()).append(' ').append(request.url());
        RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            key.append(' ').append(buffer.readUtf8());
        }
        return key.toString();
    }

    /**
     * Returns the stored response for key if it is at most maxAge ms old; stale entries are
     * removed.
     */
    private static Response fromCache(String key, long maxAge, Request request) {
        Entry entry;
        synchronized (entries) {
            entry = entries.get(key);
            if (entry == null) {
                return null;
            }
            // For example, with maxAge 604800000 (seven days), an entry stored eight days ago is
            // removed and its size taken out of totalBytes. The caller then gets the network error
            // instead.
            if (System.currentTimeMillis() - entry.storedAt > maxAge) {
                entries.remove(key);
                totalBytes -= entry.body.length;
                return null;
            }
        }
        // The response is built outside the lock from immutable entry fields. Its sent and
        // received times are the storing time, not now.
        return new Response.Builder()
                .request(request)
                .protocol(entry.protocol)
                .code(entry.code)
                .message(entry.message)
                .headers(entry.headers)
                .body(ResponseBody.create(entry.contentType, entry.body))
                .sentRequestAtMillis(entry.storedAt)
                .receivedResponseAtMillis(entry.storedAt)
                .build();
    }

    private static void store(String key, Entry entry) {
        // A body larger than the whole budget is skipped, since storing it would evict every entry
        // and still exceed MAX_BYTES.
        if (entry.body.length > MAX_BYTES) {
            return;
        }
        synchronized (entries) {
            // When a key is replaced, the old body's size is subtracted so totalBytes counts each
            // key once.
            Entry old = entries.put(key, entry);
            if (old != null) {
                totalBytes -= old.body.length;
            }
            totalBytes += entry.body.length;
            Iterator<Entry> eldest = entries.values().iterator();
            // The new entry sits last in access order and is at most MAX_BYTES, so eviction stops
            // before reaching it. For example, adding 3 MB to entries of 1 MB and 1 MB gives 5 MB,
            // and removing the oldest 1 MB leaves 4 MB.
            while (totalBytes > MAX_BYTES && eldest.hasNext()) {
                totalBytes -= eldest.next().body.length;
                eldest.remove();
            }
        }
    }

    private static final class Entry {
        final Protocol protocol;
        final int code;
        final String message;
        final Headers headers;
        final MediaType contentType;
        final byte[] body;
        final long storedAt;

        Entry(Protocol protocol, int code, String message, Headers headers, MediaType contentType,
              byte[] body, long storedAt) {
            this.protocol = protocol;
            this.code = code;
            this.message = message;
            this.headers = headers;
            this.contentType = contentType;
            this.body = body;
            this.storedAt = storedAt;
        }
    }
}
