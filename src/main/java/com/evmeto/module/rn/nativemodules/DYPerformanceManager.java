/*
 * Exposes one JavaScript method, under the name DYRNApmManager, that wraps a measurement in a
 * PerformanceBean and hands it to Hawkeye's probe collector.
 */
package com.evmeto.module.rn.nativemodules;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.hawkeye.Hawkeye;
import com.evmeto.lib.hawkeye.PerformanceBean;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = DYPerformanceManager.MODULE_NAME)
public class DYPerformanceManager extends DYBaseJavaModule {
    public final static String MODULE_NAME = "DYRNApmManager";
    private static final String TAG = "DYRNApmManager";
    
    public DYPerformanceManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Sends a JS measurement to the APM at once: eventType is its kind, data its JSON.
     */
    @ReactMethod
    public void upload(String eventType, String data) {
        PerformanceBean<Object> performanceBean = new PerformanceBean<>();
        performanceBean.ac = eventType;
        // The timestamp is taken natively at call time, in epoch milliseconds, instead of being
        // supplied by JavaScript.
        performanceBean.oct = System.currentTimeMillis();
        // fastjson parses the text into an object, array or plain value. Malformed text throws out
        // of the method, and the probe is then not added.
        performanceBean.e = JSON.parse(data);
        Hawkeye.getInstance().addProbe(performanceBean);
    }
}
