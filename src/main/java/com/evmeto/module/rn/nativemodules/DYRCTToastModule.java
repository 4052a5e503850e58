/*
 * Gives JavaScript toasts, a loading indicator and splash dismissal. show runs on the UI thread
 * and maps its numeric type and position onto Toast durations and Gravity values before calling
 * ToastUtils. The loading and splash calls forward to the current activity as a DYReactActivity.
 */
package com.evmeto.module.rn.nativemodules;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.rn.DYReactActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;
import com.orhanobut.logger.MasterLog;

import java.util.HashMap;
import java.util.Map;

import tv.douyu.misc.helper.SpHelper;

@ReactModule(name = DYRCTToastModule.MODULE_NAME)
public class DYRCTToastModule extends DYBaseJavaModule {

    public static final String MODULE_NAME = "DYRCTToast";

    private static final String TAG = "DYRCTToast";

    public DYRCTToastModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void show(final String message, final int type, final int position) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int duration = Toast.LENGTH_SHORT;
                    int gravity = Gravity.CENTER;

                    // A type of 3 or more gives a long toast and anything lower a short one;
                    // position 0 is top, 1 is center, any other value is bottom. For example, type
                    // 2 with position 5 gives a short toast at the bottom.
                    if (type >= 3) {
                        duration = Toast.LENGTH_LONG;
                    } else {
                        duration = Toast.LENGTH_SHORT;
                    }
                    if (position == 0) {
                        gravity = Gravity.TOP;
                    } else if (position == 1) {
                        gravity = Gravity.CENTER;
                    } else {
                        gravity = Gravity.BOTTOM;
                    }
                    ToastUtils.show(message, duration, gravity);
                } catch (Exception e) {
                    // Any failure while showing is logged and dropped, so JavaScript gets no
                    // error.
                    MasterLog.d(TAG, "", e);
                }
            }
        });
    }

    @ReactMethod
    public void showLoading(final String text) {
        // Does nothing when no activity is attached; otherwise the activity is cast to
        // DYReactActivity.
        if (getCurrentActivity() != null) {
            ((DYReactActivity) getCurrentActivity()).showLoading(text);
        }
    }

    @ReactMethod
    public void hideLoading() {
        if (getCurrentActivity() != null) {
            ((DYReactActivity) getCurrentActivity()).dismissLoading();
        }
    }


    @ReactMethod
    public void hideSplashView() {

        // The activity is looked up when the runnable runs on the UI thread, not at call time, and
        // an activity that is not a DYReactActivity is left alone.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    MasterLog.f(TAG, "current activity is null");
                } else if (activity instanceof DYReactActivity) {
                    ((DYReactActivity) activity).runDelegateOnUiThread();
                }
            }
        });

        Map<String, Object> params = new HashMap<>();
        SpHelper spHelper = new SpHelper();
        String h5Ident = spHelper.getString("h5Ident", "");
        params.put("h5Ident", h5Ident);
    }

}
