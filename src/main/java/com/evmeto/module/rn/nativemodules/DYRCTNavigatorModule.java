/*
 * Lets JavaScript move between screens under the name DYRNNavigatorManager. The pop methods pick a
 * slide-left-in and slide-right-out animation pair, or 0 and 0 for none, and pass it to
 * DYPageManager. The navigate methods post their work to the UI thread. They start from the
 * current activity, or from the application context when there is none. Any exception is logged
 * instead of being returned to JavaScript.
 */
package com.evmeto.module.rn.nativemodules;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.module.rn.common.Arguments;
import com.evmeto.module.rn.common.DYRNFinishActivityEvent;
import com.evmeto.module.rn.helper.DYRnActivityHelper;
import com.evmeto.module.rn.middles.DYPageManager;
import com.evmeto.sdk.rn.R;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;
import com.orhanobut.logger.MasterLog;

import de.greenrobot.event.EventBus;

@ReactModule(name = DYRCTNavigatorModule.MODULE_NAME)
public class DYRCTNavigatorModule extends DYBaseJavaModule {

    public final static String MODULE_NAME = "DYRNNavigatorManager";
    private static final String TAG = "DYRNNavigatorManager";

    public DYRCTNavigatorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void pop(boolean animated) {
        // 0 means no animation resource. pop, popToRoot and popN make the same choice, so
        // animated=false passes 0 and 0.
        int animIn = 0;
        int animOut = 0;
        if(animated) {
            animIn = R.anim.side_left_in;
            animOut = R.anim.side_right_out;
        }

        DYPageManager.getInstance().popPage(animIn, animOut);
    }

    @ReactMethod
    public void popToRoot(boolean animated) {
        int animIn = 0;
        int animOut = 0;
        if(animated) {
            animIn = R.anim.side_left_in;
            animOut = R.anim.side_right_out;
        }

        DYPageManager.getInstance().popToRoot(animIn, animOut);
    }

    @ReactMethod
    public void popN(int count, boolean animated) {
        int animIn = 0;
        int animOut = 0;
        if(animated) {
            animIn = R.anim.side_left_in;
            animOut = R.anim.side_right_out;
        }

        // count goes to DYPageManager.popPages exactly as given.
        DYPageManager.getInstance().popPages(count, animIn, animOut);
    }

    @ReactMethod
    public void navigateReactRoot(final String componentName, final ReadableMap pageParam, final String pageTag) {
        // React methods are not called on the main thread, so the launch is posted to the UI
        // thread. The method returns before the screen opens, and JavaScript gets no result.
        UiThreadUtil.runOnUiThread(new Runnable () {
            @Override
            public void run() {
                try {
                    Activity currentActivity = getCurrentActivity();
                    // With no current activity, the screen is started from DYEnvConfig.application
                    // instead.
                    ContextWrapper context = currentActivity == null ? DYEnvConfig.application : currentActivity;
                    // Splits on literal dots. "Module.Screen" gives module "Module" and activity
                    // "Screen". A name without a dot gives an empty activity name, and any part
                    // after a second dot is ignored.
                    final String[] componentNames = componentName.split("\\.");
                    final String moduleName = componentNames[0];
                    final String activityName = componentNames.length > 1 ? componentNames[1] : "";
                    Bundle bundle = Arguments.toBundle(pageParam);
                    DYRnActivityHelper.openReactScreenWithBundle(context, moduleName, activityName, bundle);
                } catch (Exception e) {
                    MasterLog.a("ReactNativeJS", e);
                }
            }
        });
    }

    @ReactMethod
    public void navigateReactRootPushDistinct(final String componentName, final ReadableMap pageParam) {
        UiThreadUtil.runOnUiThread(new Runnable () {
            @Override
            public void run() {
                try {
                    Activity currentActivity = getCurrentActivity();
                    ContextWrapper context = currentActivity == null ? DYEnvConfig.application : currentActivity;
                    final String[] componentNames = componentName.split("\\.");
                    final String moduleName = componentNames[0];
                    final String activityName = componentNames.length > 1 ? componentNames[1] : "";

                    // A DYRNFinishActivityEvent carrying "module.activity" is posted on the
                    // default EventBus before the new screen opens. With no dot in componentName
                    // the key ends in a bare dot, as in "Module.". The screen then opens through
                    // openReactTransScreenWithBundle.
                    EventBus.getDefault().post(new DYRNFinishActivityEvent(moduleName + "." + activityName));

                    Bundle bundle = Arguments.toBundle(pageParam);
                    DYRnActivityHelper.openReactTransScreenWithBundle(context, moduleName, activityName, bundle);
                } catch (Exception e) {
                    MasterLog.a("ReactNativeJS", e);
                }
            }
        });
    }

    @ReactMethod
    public void navigateNative(final String className, String pageTag) {
        UiThreadUtil.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    Activity activity = getCurrentActivity();
                    ContextWrapper context = activity == null ? DYEnvConfig.application : activity;
                    // className must be a fully qualified name that Class.forName can load. An
                    // unknown name throws ClassNotFoundException, which the catch logs, and
                    // nothing opens.
                    Class clazz = Class.forName(className);
                    DYRnActivityHelper.openActivity(context, clazz);
                } catch (Exception e) {
                    MasterLog.a("ReactNativeJS", e);
                }
            }
        });
    }
}
