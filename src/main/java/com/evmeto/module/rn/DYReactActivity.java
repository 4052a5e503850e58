/*
 * Hosts a React Native screen in a FragmentActivity by forwarding lifecycle, key, back, intent,
 * permission and result events to a DYReactDelegate built in the constructor. Launch extras arrive
 * in the "REACT_BUNDLE" bundle. Its "screen" entry keys load-time tracking, the pop event sent on
 * finish, and the match for EventBus finish requests. The keepAlive flag is cleared by finish and
 * set again by onSaveInstanceState, and it tells the delegate on destroy whether the page may come
 * back.
 */
package com.evmeto.module.rn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.rn.common.DYRNFinishActivityEvent;
import com.evmeto.module.rn.helper.JsEventHelper;
import com.evmeto.module.rn.middles.DYReactDelegate;
import com.evmeto.module.rn.nativeviews.loading.RCTLoadingDialog;
import com.evmeto.module.rn.performance.LoadTimeInfo;
import com.evmeto.module.rn.performance.PerformanceMonitor;
import com.evmeto.sdk.player.vod.utils.BackPressedUtils;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import de.greenrobot.event.EventBus;

public class DYReactActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private final DYReactDelegate reactDelegate;

    public ReactContext getReactContext() {
        if (reactDelegate != null) {
            return reactDelegate.getReactHost().getReactContext();
        }
        return null;
    }

    private RCTLoadingDialog loadingDialog;

    private Toast toast;

    //用来判断页面是否还会回到前台
    private boolean keepAlive = true;

    public DYReactActivity() {
        // This runs during construction, so subclass overrides of getModuleName and
        // getLaunchOptions execute before the subclass's own fields are initialised and must not
        // rely on them.
        reactDelegate = new DYReactDelegate(this, getModuleName(), getLaunchOptions());
    }

    public void initStatusBar() {
        //沉浸状态栏
        DYStatusBarUtil.applyStatusBarStyle(this);
        // Android 6.0 and above get a white bar; the dark-icon flag set afterwards applies on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android 6.0以上状态栏设为白色
            DYStatusBarUtil.setStatusBarColor(this, Color.parseColor("#ffffff"));
        } else {
            //Android 6.0以下状态栏设为灰色
            DYStatusBarUtil.setStatusBarColor(this, Color.parseColor("#ADADAD"));
        }
        DYStatusBarUtil.setDarkStatusBar(getWindow(), true);
    }

    protected String getModuleName() {
        return "DYZBRN";
    }

    protected String getLaunchOptions() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // add performance track info
        Bundle bundle = getIntent().getBundleExtra("REACT_BUNDLE");
        if (bundle != null) {
            String url = bundle.getString("screen");
            // Starts load timing keyed by the screen name at the current time; startLoad can
            // return null, and then no flag is set.
            LoadTimeInfo timeInfo = PerformanceMonitor.getInstance().startLoad(url,
                    System.currentTimeMillis());
            if (timeInfo != null) {
                timeInfo.activityCreated = true;
            }
        }
        reactDelegate.onCreate(savedInstanceState);
        // This registration lets onEventMainThread receive finish events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initStatusBar();
    }

    public void runDelegateOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reactDelegate.hideLaunchScreen();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactDelegate.onResume();
    }

    /**
     * 被封装的需要activity通知&监听activity状态
     */
    public void notifyShow() {
        if (stateListener != null) {
            stateListener.onShow();
        }
    }

    @Override
    protected void onDestroy() {
        // keepAlive is false here only if finish ran and no onSaveInstanceState came after it.
        reactDelegate.onDestroy(keepAlive);
        // onDestroy runs on the main thread, where runOnUiThread executes at once, so the dialog
        // is dismissed before super.onDestroy.
        dismissLoading();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (stateListener != null) {
            stateListener = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reactDelegate.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return reactDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // A back press goes first to BackPressedUtils, then to the delegate; the activity closes
        // only if both decline it.
        if (!BackPressedUtils.dispatchBackPressed(this)) {
            if (!reactDelegate.onBackPressed2()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JavaScript does not consume back, so it goes straight to
        // super and skips the chain in onBackPressed.
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!reactDelegate.onNewIntent2(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        reactDelegate.requestPermissions2(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        reactDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void finish() {
        // Cleared before super.finish so the following onDestroy reports a page that will not
        // return; a pop event for this bundle is sent first.
        keepAlive = false;
        Bundle bundle = getIntent().getBundleExtra("REACT_BUNDLE");
        if (bundle != null) {
            JsEventHelper.sendNavigatorPop(bundle);
        }
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        reactDelegate.onSaveInstanceState(outState);
        // Set after saving, so a destroy that follows a state save is reported to the delegate as
        // one the page may return from.
        keepAlive = true;
    }

    public void showLoading(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing dialog is reused with the new text; otherwise a new dialog is built
                // that ignores touches outside it but can be cancelled with back.
                if (loadingDialog != null) {
                    loadingDialog.setTipText(text);
                    loadingDialog.show();
                } else {
                    loadingDialog = new RCTLoadingDialog.Builder(DYReactActivity.this)
                            .setTipText(text)
                            .setCanceledOnTouchOutside(false)
                            .setCancelable(true)
                            .build();
                    loadingDialog.show();
                }
            }
        });
    }

    public void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    // Dropped so the next showLoading builds a new dialog.
                    loadingDialog = null;
                }
            }
        });
    }

    @SuppressLint("ShowToast")
    public void showToast(String text, int duration, int id) {
        // Durations of 3 or more map to a long toast, so 3 gives LENGTH_LONG and 2 gives
        // LENGTH_SHORT.
        ToastUtils.show(text, duration >= 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public void onEventMainThread(DYRNFinishActivityEvent event) {
        String path = event.screenName;
        Bundle bundle = getIntent().getBundleExtra("REACT_BUNDLE");
        if (bundle == null) {
            return;
        }
        String bundlePath = bundle.getString("screen");
        // TextUtils.equals treats two nulls as equal, so an event with no screen name finishes an
        // activity whose bundle has no "screen" entry.
        if (TextUtils.equals(bundlePath, path)) {
            finish();
        }
    }

    public void setOnActivityStateChange(OnActivityStateChange listener) {
        // Only one listener is held; a new one replaces the old one, and onDestroy drops it.
        stateListener = listener;
    }

    private OnActivityStateChange stateListener;

    public interface OnActivityStateChange {
        void onShow();
    }
}
