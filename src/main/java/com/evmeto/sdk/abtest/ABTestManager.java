package com.evmeto.sdk.abtest;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.orhanobut.logger.MasterLog;

import java.util.Map;

/**
 * Fetches the user's group in each A/B test from the test host and keeps it in the DYKV store
 * {@link ABTestContants#NAMESPACE}, under the test's name.
 */
public class ABTestManager {

    private static final String TAG = "ABTestManager";

    private ABTestManager() {
    }

    /**
     * @param host  base address of the test service
     * @param names comma-separated test names, e.g. {@link ABTestContants#ALL_KEYS}
     */
    public static void init(Application application, String host, String username, String names) {
        ServiceGenerator.createDefaultService(ABTestApi.class).getGroups(host, names, username)
                .subscribe(new APISubscriber<JSONObject>() {
                    @Override
                    protected void onError(int code, String msg, Throwable t) {
                        MasterLog.f(TAG, "load groups failed: " + code + " " + msg);
                    }

                    @Override
                    public void onNext(JSONObject groups) {
                        if (groups == null) {
                            return;
                        }
                        DYKV store = DYKV.getInstance(ABTestContants.NAMESPACE);
                        for (Map.Entry<String, Object> group : groups.entrySet()) {
                            store.putString(group.getKey(), String.valueOf(group.getValue()));
                        }
                    }
                });
    }
}
