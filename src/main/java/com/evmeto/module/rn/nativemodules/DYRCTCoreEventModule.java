/*
 * Publishes three fixed event type names as constants under DYCoreEventEmitter. It has no methods
 * for JavaScript to call, so getConstants is its whole interface.
 */
package com.evmeto.module.rn.nativemodules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局推送事件监听器Native空实现
 */
@ReactModule(name=DYRCTCoreEventModule.MODULE_NAME)
public class DYRCTCoreEventModule  extends DYBaseJavaModule {
    public static final String MODULE_NAME = "DYCoreEventEmitter";
    private static final String TAG = "DYCoreEventEmitter";

    private static final String KEY_NAVIGATOR = "navigator";
    private static final String KEY_POPEVENT = "popEvent";
    private static final String KEY_PUSHEVENT = "pushEvent";

    public DYRCTCoreEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        // JavaScript reads the keys navigator, popEvent and pushEvent. Each value is the event
        // type string behind that key; for example, popEvent gives "RNEventTypeNavigatorPop".
        final Map<String, Object> constants = new HashMap<>();
        constants.put(KEY_NAVIGATOR, "RNEventTypeNavigator");
        constants.put(KEY_POPEVENT, "RNEventTypeNavigatorPop");
        constants.put(KEY_PUSHEVENT, "RNEventTypeNavigatorPush");
        return constants;
    }
}
