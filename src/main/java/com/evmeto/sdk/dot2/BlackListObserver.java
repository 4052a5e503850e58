/*
 * Decides, per dot, whether it gets reported, using a map from dot key to a numeric rate. Each
 * time the app comes to the foreground, a delayed GET fetches the map. A response that parses
 * replaces the in-memory map and is persisted in DYKV, and isAllowed falls back to that persisted
 * copy while nothing is in memory. The fetch callback writes the map and isAllowed reads it on the
 * dispatch thread, which is why the field is volatile.
 */
package com.evmeto.sdk.dot2;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.sdk.dot2.net.DotHttpUtils;
import com.evmeto.sdk.dot2.net.HttpCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class BlackListObserver implements AppStatusObserver {

    public BlackListObserver(DotInit dotInit) {
        this.dotInit = dotInit;
    }

    private static final String SP_NAME = "DYPointManager";
    private static final String KEY_BLACK_LIST = "black_list";
    private static final int INITIAL_DELAY_MS = 5 * 1000;
    private static final int RETRY_DELAY_MS = 10 * 1000;

    /**
     * Null until a fetch succeeds or isAllowed first loads it; once non-null, isAllowed no longer
     * rereads storage.
     */
    private volatile Map<String, Object> blackList;

    /**
     * Bound to the looper of the thread that constructs this observer, so the delayed fetch is
     * posted there.
     */
    private Handler handler = new Handler();
    private DotInit dotInit;

    @Override
    public void onAppLaunch() {

    }

    @Override
    public void onAppForeground() {
        fetchBlackList(INITIAL_DELAY_MS);

    }

    private void fetchBlackList(int delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpCallback callback = new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            dotInit.log(DYPointManager.TAG, "request blacklist onSuccess: " + result);
                            // Parsing happens before storing, so a response that fails to parse is
                            // neither used nor persisted.
                            blackList = JSON.parseObject(result).getInnerMap();
                            DYKV.getInstance(SP_NAME).putString(KEY_BLACK_LIST, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dotInit.log(DYPointManager.TAG, "request blacklist onFailure: " + code + ", msg:" + msg);
                    }
                };
                DotHttpUtils.get(dotInit.getBlackListUrl(), callback);
            }
        }, delayMs);

    }

    /**
     * 0 does't report
     * 1 report all
     * n(n >= 2) report pecent
     */
    public boolean isAllowed(Dot dot) {
        boolean allowed = true;
        try {
            if (blackList == null) {
                String json = DYKV.getInstance(SP_NAME).getString(KEY_BLACK_LIST);
                // With nothing stored, an empty map is installed, so every dot is allowed until a
                // fetch succeeds.
                if (TextUtils.isEmpty(json)) {
                    blackList = new HashMap<>();
                    return allowed;
                }
                blackList = JSON.parseObject(json).getInnerMap();
            }

            for (Map.Entry<String, Object> entry : blackList.entrySet()) {
                if (entry.getKey().equals(dot.getKey())) {
                    // A non-numeric value throws here, and the catch leaves the dot allowed.
                    // Example: value 4 allows the dot only when nextInt(4) returns 0, about one
                    // time in four; value 1 or any negative value keeps it allowed.
                    int i = Integer.parseInt(entry.getValue().toString());
                    if (i == 0) {
                        allowed = false;
                    } else if (i > 1) {
                        allowed = new Random().nextInt(i) == 0;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // 异常情况下，打点都正常汇上去
        }
        return allowed;
    }

    @Override
    public void onAppExit() {

    }
}
