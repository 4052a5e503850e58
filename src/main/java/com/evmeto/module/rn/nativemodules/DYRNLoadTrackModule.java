/*
 * Records JavaScript component lifecycle timestamps and exceptions into the shared
 * PerformanceMonitor instance, keyed by reactTag. track parses the timestamp string and sends
 * construct, mount and update events to the matching record call. Other event names are ignored.
 */
package com.evmeto.module.rn.nativemodules;

import com.evmeto.module.rn.performance.PerformanceMonitor;
import com.evmeto.module.rn.utils.LogUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = DYRNLoadTrackModule.MODULE_NAME)
public class DYRNLoadTrackModule extends DYBaseJavaModule {
    public static final String MODULE_NAME = "DYRNLoadTrack";

    private static final String TAG = "ReactNativeJS";

    private static final String LOAD_EVENT_CONSTRUCT = "construct";
    private static final String LOAD_EVENT_MOUNT = "mount";
    private static final String LOAD_EVENT_UPDATE = "update";

    private PerformanceMonitor mPerformanceMonitor;

    public DYRNLoadTrackModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mPerformanceMonitor = PerformanceMonitor.getInstance();
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void track(final String reactTag, final String event, String timestamp) {
        try {
            // A non-numeric timestamp throws NumberFormatException, which is logged, and nothing
            // is recorded.
            long time = Long.parseLong(timestamp);
            if (LOAD_EVENT_CONSTRUCT.equals(event)) {
                mPerformanceMonitor.recordJsConstruct(reactTag, time);
            } else if (LOAD_EVENT_MOUNT.equals(event)) {
                mPerformanceMonitor.recordJsMount(reactTag, time);
            } else if (LOAD_EVENT_UPDATE.equals(event)) {
                mPerformanceMonitor.recordJsUpdate(reactTag, time);
            }
        } catch (Exception e) {
            LogUtil.logException(true, TAG, e.getMessage(), e);
        }
    }

    @ReactMethod
    public void trackException(final String reactTag, boolean javaException) {
        try {
            // Failures are logged through LogUtil rather than passed back to JavaScript.
            mPerformanceMonitor.markException(reactTag, javaException);
        } catch (Exception e) {
            LogUtil.logException(true, TAG, e.getMessage(), e);
        }
    }

}
