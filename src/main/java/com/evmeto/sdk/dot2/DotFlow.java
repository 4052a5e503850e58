/*
 * Takes each Dot from the dispatch thread and drops those the blacklist rejects. It links
 * navigation-type events to the previous one, lets the interceptor see the dot and appends it to
 * pending. Pending is sent in batches of ten with at most one batch in flight, tracked by
 * uploading; the HTTP callbacks clear that flag and, on success, try the next batch. Pending can
 * be written to SpHelper under one key and read back, and sendCachedDots merges that cache and
 * sends everything as one batch. lock guards pending between the dispatch thread and the
 * callbacks.
 */
package com.evmeto.sdk.dot2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.utils.DYListUtils;
import com.evmeto.sdk.dot2.filter.DotInterceptor;
import com.evmeto.sdk.dot2.net.DotHttpUtils;
import com.evmeto.sdk.dot2.net.HttpCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.douyu.misc.helper.SpHelper;

public class DotFlow implements Dot.EventId, Dot.Type{

    private BlackListObserver blackListObserver;

    private final int batchSize = 10;//一次上传的批次
    private List<Dot> pending;//等待上传的队列
    /**
     * Set when a batch is posted and cleared in its callbacks; while it is true, flushIfFull and
     * sendCachedDots send nothing.
     */
    private boolean uploading = false;
    private final Object lock = new Object();

    private DotInterceptor interceptor;

    /**
     * Last dot with one of the six chained event ids.
     */
    private Dot lastDot;


    DotFlow(@NonNull DotInit dotInit, BlackListObserver blackListObserver) {
        this.dotInit = dotInit;

        this.blackListObserver = blackListObserver;

        pending = Collections.synchronizedList(new ArrayList<Dot>());

        // create interceptor
        interceptor = new DotInterceptor(this.dotInit);
    }

    private DotInit dotInit;



    public void add(Dot dot) {

        if (!blackListObserver.isAllowed(dot)) {
            dotInit.log(DYPointManager.TAG, "missed hit, dot " + dot.getKey());
            return;
        }

        if (dot.e == EVENT_PAGE_ENTER || dot.e == EVENT_PAGE_LEAVE || dot.e == EVENT_CLICK ||
                dot.e == EVENT_EXPOSE || dot.e == EVENT_SCROLL || dot.e == EVENT_INPUT) {
            // Replaces any pac copied from DotExt. Example: a click "home.4.2" followed by an
            // expose "list.5.2" gives the second dot the pac "home.4.2".
            dot.pac = lastDot != null ? lastDot.getKey() : null;
            lastDot = dot;
        }


        // pass to interceptor if it needs to handle first
        interceptor.intercept(this, dot);

        synchronized (lock) {
            pending.add(dot);
        }
        flushIfFull();

    }

    /**
     * Sends one dot as a JSON object rather than an array, without touching pending or the
     * uploading flag.
     */
    public void upload(Dot dot, String url) {
        Map<String, String> bodyParams = new HashMap<>();
        final String json = JSON.toJSONString(dot);
        bodyParams.put("m", json);
        bodyParams.put("v", "1.5");
        DotHttpUtils.post(url, bodyParams, new HashMap<String, String>(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                dotInit.log(DYPointManager.TAG, "upload success: " + json + ",url:" + url);
            }

            @Override
            public void onFailure(int code, String msg) {
                dotInit.log(DYPointManager.TAG, "upload onFailure: " + code + ", msg:" + msg);
            }
        });
        dotInit.log(DYPointManager.TAG, "start upload: " + json);
    }

    public void uploadImmediate(Dot dot) {
        upload(dot, dotInit.getUploadUrl());
    }

    private void flushIfFull() {
        synchronized (lock) {
            // Example: with 23 pending, the first 10 are sent and 13 stay; after that batch
            // succeeds the next 10 go, and 3 wait for more dots.
            if (!uploading && !pending.isEmpty() && pending.size() >= batchSize) {
                final List<Dot> dotsToUpload = new ArrayList<>(pending.subList(0, Math.min(pending.size(), batchSize)));
                // Dot keeps Object.equals, so removeAll drops these exact instances.
                pending.removeAll(dotsToUpload);
                uploadBatch(dotsToUpload);
            }
        }
    }

    void uploadBatch(final List<Dot> dotsToUpload) {
        // Raised before posting, so a further flush cannot start a second batch until a callback
        // clears it.
        uploading = true;
        Map<String, String> bodyParams = new HashMap<>();
        final String json = JSON.toJSONString(dotsToUpload);
        bodyParams.put("m", json);
        bodyParams.put("v", "1.5");
        Map<String, String> header = new HashMap<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String result) {

                dotInit.log(DYPointManager.TAG, "upload success: " + result);
                uploading = false;
                flushIfFull();
            }

            @Override
            public void onFailure(int code, String msg) {
                dotInit.log(DYPointManager.TAG, "upload onFailure: " + code + ", msg:" + msg);
                // On failure the batch's dots are only logged; they are not put back into pending
                // or the cache.
                uploading = false;
            }
        };
        DotHttpUtils.post(dotInit.getUploadUrl(), bodyParams, header, callback);
        dotInit.log(DYPointManager.TAG, "start upload: " + json);

    }

    public void saveToCache() {
        synchronized (lock) {
            // With more than 100 pending, nothing is written and the dots stay in memory; a write
            // replaces any earlier cached value.
            if (pending != null && !pending.isEmpty() && pending.size() <= MAX_CACHE_SIZE) {

                try {
                    String json = JSON.toJSONString(pending);
                    new SpHelper().putString(CACHE_KEY, json);
                    // Cleared only after the write; if serializing throws, the dots stay pending.
                    pending.clear();
                } catch (Throwable t) {
                }
            }
        }
    }

    public void loadFromCache() {

        // Read outside the lock; a missing, empty or unparsable cache gives null, and nothing
        // changes.
        List<Dot> cachedDots = readCachedDots();
        // The cache is cleared once its dots are moved into pending.
        if (DYListUtils.isNotEmpty(cachedDots) && pending != null) {
            synchronized (lock) {
                pending.addAll(cachedDots);
                // Cleared in the same locked step, so the same dots are not loaded from storage
                // twice.
                clearCache();
            }
            flushIfFull();
        }

    }

    private List<Dot> readCachedDots() {
        List<Dot> dotList = null;
        String cache = new SpHelper().getString(CACHE_KEY);
        if (!TextUtils.isEmpty(cache)) {
            try {
                dotList = JSON.parseArray(cache, Dot.class);
            } catch (Exception e) {
            }
        }
        return dotList;
    }

    private void clearCache() {
        new SpHelper().putString(CACHE_KEY, "");
    }

    void sendCachedDots() {
        List<Dot> cachedDots = readCachedDots();
        synchronized (lock) {
            // Does nothing while a batch is in flight, and any cache stays in storage.
            if (!uploading && (cachedDots != null || !pending.isEmpty())) {

                if (cachedDots != null) {
                    pending.addAll(cachedDots);
                    clearCache();
                }

                // Sends all pending as one batch regardless of batchSize. Example: 30 cached plus
                // 5 pending go out as one batch of 35; with 120 in total nothing is sent and they
                // stay pending, although the cache was already cleared.
                if (pending.size() <= MAX_CACHE_SIZE) {
                    uploadBatch(new ArrayList<>(pending));
                    pending.clear();
                    clearCache();
                }
            }
        }
    }

    private static final String CACHE_KEY = "new_dot_cache";
    private static final int MAX_CACHE_SIZE = 100;

}
