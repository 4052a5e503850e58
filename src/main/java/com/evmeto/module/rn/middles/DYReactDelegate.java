/*
 * Drives one React Native screen for its host activity. It measures the toolbar and status bar,
 * shows a launch placeholder while the screen's bundle is not loaded, builds or restores a
 * BaseReactView, and forwards lifecycle, key, back, intent and permission events to the shared
 * ReactInstanceManager from DYReactHost. Control starts in onCreate, which calls setupContentView.
 * createRootView either starts the React application at once or registers a BundleLoadListener
 * whose onBundleReady inserts the view later. A view can outlive its activity: onDestroy with
 * caching parks it in DYReactViewManager under rootViewId, which onSaveInstanceState saves and
 * setupContentView reads back.
 */
package com.evmeto.module.rn.middles;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.log.CrashLog;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.update.BundleLoadListener;
import com.evmeto.module.rn.update.DYBundle;
import com.evmeto.module.rn.view.BaseReactView;
import com.evmeto.module.rn.view.RNRootView;
import com.facebook.common.logging.FLog;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;
import com.orhanobut.logger.MasterLog;

import java.lang.reflect.Field;
import java.util.UUID;

import javax.annotation.Nullable;

import tv.douyu.lib.ui.R;

public class DYReactDelegate {
    /**
     * Shown as a toast and logged when developer support is on but the app may not draw overlays;
     * creation still continues afterwards.
     */
    private static final String overlayPermissionMessage = "Overlay permissions needs to be granted in order for react native apps to run in dev mode";
    /**
     * Key in the saved instance state under which rootViewId is stored, so a recreated activity
     * can find its cached view.
     */
    private static final String rootViewKey = "RootViewKey";
    @Nullable private final Activity activity;
    @Nullable private final String moduleName;
    @Nullable private final String title;
    @Nullable private DoubleTapReloadRecognizer doubleTapRecognizer;
    @Nullable private PermissionListener permissionListener;
    /**
     * Stays null until the bundle is prepared or a cached view is restored; onDestroy without
     * caching unmounts it and sets it back to null.
     */
    @Nullable private BaseReactView reactView;
    /**
     * Inflated only when the bundle was not ready at launch; hideLaunchScreen removes it and sets
     * it to null after the fade.
     */
    private View launchView;
    private ImageView loadingImage;
    /**
     * Child order is RNRootView first, then reactView, then launchView on top, so a late reactView
     * inserted at index 1 stays hidden under the placeholder.
     */
    private FrameLayout rootFrame;
    /**
     * Height in pixels; on KitKat and newer it also includes the status bar height (see
     * measureBars).
     */
    private int toolbarHeight;//toolbar的高度
    private int statusBarHeight;//状态栏的高度
    /**
     * Random UUID assigned when a view is started; it is the cache key in DYReactViewManager and
     * survives recreation via the saved state.
     */
    private String rootViewId;
    /**
     * Set by onResume so that onPause forwards a pause only after the instance manager has been
     * resumed once.
     */
    private boolean resumed;
    /**
     * Created lazily, at most once per delegate, and detached from the host in onDestroy.
     */
    private BundleLoadListener bundleLoadListener;

    public DYReactDelegate(
            Activity activity,
            @Nullable String mainModuleName,
            String title) {
        this.activity = activity;
        this.moduleName = mainModuleName;
        this.title = title;
    }

    public DYReactHost getReactHost() {
        return DYReactApplication.getInstance().getReactHost();
    }

    /**
     * Pixel heights are turned into dp rounded half up, e.g. 125 px at density 2.0 gives 62.5 +
     * 0.5 = 63 dp, and passed as initial props.
     */
    @Nullable protected Bundle buildLaunchBundle() {
        //判断手机分辨率
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float mDensity = dm.density;

        final int toolbarHeightDp = (int) (toolbarHeight / mDensity + 0.5);
        final int statusBarHeightDp = (int) (statusBarHeight / mDensity + 0.5);

        // The intent must carry a REACT_BUNDLE extra; this Bundle is changed in place and becomes
        // the launch props.
        final Bundle bundle = activity.getIntent().getBundleExtra("REACT_BUNDLE");
        bundle.putInt("narBarHeight", toolbarHeightDp);
        bundle.putInt("statusBarHeight", statusBarHeightDp);

        String screen = bundle.getString("screen");
        // A non-empty screen route is replaced by the bundle file name the host maps it to; an
        // empty or missing route is left as is.
        if (!TextUtils.isEmpty(screen)) {
            bundle.putString("screen", getReactHost().getBundleFilePath(screen));
        }
        return bundle;
    }

    /**
     * Looks up the DYBundle for the launch extra's screen route via the host's BundleManager.
     */
    private DYBundle getBundle() {
        Bundle launchBundle = activity.getIntent().getBundleExtra("REACT_BUNDLE");
        DYReactHost reactHost = getReactHost();
        return reactHost.findBundle(launchBundle.getString("screen"));
    }

    /**
     * Takes one of two paths: if the bundle is prepared, the view is created and started now;
     * otherwise the bundle is loaded and the view is built in the listener callback.
     */
    protected void createRootView(String moduleName) {
        MasterLog.d("ReactNativeJS", "createRootView:" + moduleName);

        DYBundle bundle = getBundle();
        DYReactHost host = getReactHost();

        if (host.prepareBundle(bundle)) {//bundle已经准备好了
            MasterLog.d("ReactNativeJS", "createRootView ready");
            reactView = new BaseReactView(activity);
            // A failure to start the application is only logged to CrashLog and not rethrown, so
            // rootViewId is still assigned afterwards.
            try {
                reactView.startReactApplication(
                        getReactHost().getReactInstanceManager(),
                        moduleName,
                        buildLaunchBundle());
            } catch (Exception e) {
                CrashLog.log(e.getMessage());
            }

            rootViewId = UUID.randomUUID().toString();
        } else {//准备加载bundle
            // Reusing one listener lets the host's contains check in loadBundle skip it when
            // createRootView runs again.
            if (bundleLoadListener == null) {
                bundleLoadListener = new BundleLoadListener(bundle) {
                    @Override
                    public void onBundleReady(DYBundle bundle) {
                        // Guards against a second ready callback building another view; the new
                        // view goes to index 1, under the launch screen, and onResume then resumes
                        // the instance manager for it.
                        if (reactView == null) {
                            createRootView(DYReactDelegate.this.moduleName);
                            rootFrame.addView(reactView, 1);
                            onResume();
                        }
                    }

                    @Override
                    public void onResult(int resultCode) {
                        finishWithConfigError();
                    }
                };
            }

            host.loadBundle(bundle, bundleLoadListener);
        }
    }

    public ReactInstanceManager getReactInstanceManager2() {
        return getReactHost().getReactInstanceManager();
    }

    //测量bar的高度
    private void measureBars() {
        //获取toolbar的高度
        toolbarHeight = (int) activity.getResources().getDimension(R.dimen.lib_ui_toolbarSize);
        //获取状态栏高度
        statusBarHeight = DYStatusBarUtil.getStatusBarHeight((Context) activity);
        // On KitKat and newer toolbarHeight includes the status bar, e.g. 168 px toolbar + 72 px
        // status bar = 240 px; showLaunchScreen pads the toolbar by the status bar height to
        // match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbarHeight += statusBarHeight;
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Bars are measured first because showLaunchScreen and buildLaunchBundle both read the
        // measured heights.
        measureBars();

        // Only with developer support on API 23 or newer: opens the overlay settings screen when
        // overlay drawing is not allowed.
        if (getReactHost().getUseDeveloperSupport()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(activity)) {
            Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            activity.startActivity(serviceIntent);
            FLog.w("ReactNative", overlayPermissionMessage);
            Toast.makeText(activity, overlayPermissionMessage, Toast.LENGTH_LONG).show();
        }

        // With a null module name no content view is set and no React view is created.
        if (moduleName != null) {
            setupContentView(moduleName, savedInstanceState);
        }

        // Created last; onKeyUp asserts it is non-null.
        doubleTapRecognizer = new DoubleTapReloadRecognizer();
    }

    protected void setupContentView(String moduleName, @Nullable Bundle savedInstanceState) {
        // A fresh start shows the launch screen and creates the view; a restore reuses the cached
        // view and points its context back at this activity, or creates a new one without a launch
        // screen if the cache has none.
        if (savedInstanceState == null) {
            showLaunchScreen();
            createRootView(moduleName);
        } else {
            rootViewId = savedInstanceState.getString(rootViewKey);
            reactView = DYReactViewManager.getInstance().getView(rootViewId);
            if (reactView == null) {
                createRootView(moduleName);
            } else {
                replaceViewContext(activity);
            }
        }

        // The frame is rebuilt on every setup; reactView is added only if it already exists and
        // launchView only if it was inflated.
        rootFrame = new FrameLayout(activity);
        rootFrame.addView(new RNRootView(activity));
        if (reactView != null) {
            rootFrame.addView(reactView);
        }

        if (launchView != null) {
            rootFrame.addView(launchView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        getActivity().setContentView(rootFrame);
    }

    /**
     * Fades the placeholder out over one second and then removes it; does nothing if there is no
     * frame or no placeholder.
     */
    public void hideLaunchScreen() {
        if (rootFrame != null && launchView != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(1000);

            launchView.startAnimation(alphaAnimation);

            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Setting the field to null makes later calls to hideLaunchScreen do nothing.
                    rootFrame.removeView(launchView);
                    launchView = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void onPause() {
        // Forwards the pause only when an instance exists and onResume ran before; otherwise it
        // only logs.
        if (getReactHost().hasInstance()) {
            if (resumed) {
                getReactHost().getReactInstanceManager().onHostPause(getActivity());
            } else {
                DYLog.info("ReactNativeJS", "onResume not called");
            }
        }
    }

    /**
     * The activity must implement DefaultHardwareBackBtnHandler, since the cast fails otherwise.
     */
    public void onResume() {
        if (getReactHost().hasInstance()) {
            resumed = true;
            getReactHost().getReactInstanceManager()
                    .onHostResume(
                            getActivity(),
                            (DefaultHardwareBackBtnHandler) getActivity());
        }
    }

    /**
     * shouldCache true detaches reactView from its parent, stores it under rootViewId and clears
     * its context; false drops any cached entry and unmounts the view. In both cases the host is
     * then destroyed for this activity.
     */
    public void onDestroy(boolean shouldCache) {
        if (bundleLoadListener != null) {
            getReactHost().removeBundleListener(bundleLoadListener);
            bundleLoadListener = null;
        }

        if (shouldCache) {
            if (reactView != null) {
                // Assumes the view is still attached, since its parent is used without a check.
                ViewGroup parent = (ViewGroup) reactView.getParent();
                parent.removeView(reactView);
                DYReactViewManager.getInstance().addView(rootViewId, reactView);
            }

            // Clears the cached view's context so it no longer points at the finishing activity;
            // setupContentView restores it.
            replaceViewContext(null);
        } else {
            DYReactViewManager.getInstance().removeView(rootViewId);
            if (reactView != null) {
                reactView.unmountReactApplication();
                reactView = null;
            }
        }

        if (getReactHost().hasInstance()) {
            getReactHost().getReactInstanceManager().onHostDestroy(getActivity());
        }
    }

    public void onActivityResult2(
            int requestCode,
            int resultCode,
            Intent data) {
        // Results are forwarded only while an instance manager exists.
        if (getReactHost().hasInstance()) {
            getReactHost().getReactInstanceManager().onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handled only with developer support: the menu key opens the dev options dialog and a
        // double-tapped R reloads the JS.
        if (getReactHost().hasInstance() && getReactHost().getUseDeveloperSupport()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                getReactHost().getReactInstanceManager().showDevOptionsDialog();
                return true;
            }
            boolean didDoubleTapR = Assertions.assertNotNull(doubleTapRecognizer)
                    .didDoubleTapR(keyCode, getActivity().getCurrentFocus());
            if (didDoubleTapR) {
                getReactHost().getReactInstanceManager().getDevSupportManager().handleReloadJS();
                return true;
            }
        }
        return false;
    }

    public boolean onBackPressed2() {
        MasterLog.d("ReactNativeJS", activity.toString());
        // Returns true whenever an instance exists, telling the caller the back press was handed
        // to React Native instead of the default behaviour.
        if (getReactHost().hasInstance()) {
            getReactHost().getReactInstanceManager().onBackPressed();
            return true;
        }

        return false;
    }

    public boolean onNewIntent2(Intent intent) {
        if (getReactHost().hasInstance()) {
            getReactHost().getReactInstanceManager().onNewIntent(intent);
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions2(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        // Only one pending listener is kept; a new request replaces any earlier one.
        permissionListener = listener;
        getActivity().requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (permissionListener != null) {
            // The listener is cleared only when it reports the result as handled, so it can
            // receive more results otherwise.
            if (permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                permissionListener = null;
            }
        }
    }

    private Activity getActivity() {
        return activity;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(rootViewKey, rootViewId);
    }

    private void finishWithConfigError() {
        // Shows a restart hint and finishes the activity; used when bundle loading reports a
        // result code.
        ToastUtils.showResId(com.evmeto.sdk.rn.R.string.rn_config_error_restart_app_please);
        getActivity().finish();
    }

    private void showLaunchScreen() {
        DYBundle bundle = getBundle();

        // Inflated only while the bundle is not prepared; otherwise launchView stays null and no
        // placeholder is shown.
        if (!getReactHost().prepareBundle(bundle)) {//bundle没有准备好
            //显示空载视图
            launchView = LayoutInflater.from(activity).inflate(com.evmeto.sdk.rn.R.layout.rn_launch_screen, null);
            View toolbar_root = launchView.findViewById(com.evmeto.sdk.rn.R.id.rn_toolbar);
            toolbar_root.setBackgroundColor(Color.parseColor("#ffffff"));
            View contentView = launchView.findViewById(com.evmeto.sdk.rn.R.id.loading);
            contentView.setBackgroundColor(Color.parseColor("#ffffff"));
            toolbar_root.findViewById(com.evmeto.sdk.rn.R.id.btn_back)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
            TextView textView = (TextView) toolbar_root.findViewById(com.evmeto.sdk.rn.R.id.txt_title);
            textView.setText(title);
            // The toolbar is padded down by the status bar height while its total height is
            // toolbarHeight, which already includes the status bar on KitKat and newer.
            toolbar_root.setPadding(0, statusBarHeight, 0, 0);
            toolbar_root.getLayoutParams().height = toolbarHeight;

            loadingImage = (ImageView) contentView.findViewById(com.evmeto.sdk.rn.R.id.imageViewLoading);
            // The loading image's drawable must be an AnimationDrawable for this cast and start to
            // work.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Uses reflection to set android.view.View's private mContext on reactView only; null drops
     * the activity reference when caching and the activity restores it. Any failure is only
     * logged.
     */
    private void replaceViewContext(Context context) {
        try {
            Class cls = Class.forName("android.view.View");
            Field field = cls.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(reactView, context);
        } catch (ClassNotFoundException e) {
            MasterLog.d("ReactNativeJS", e.toString());
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            MasterLog.d("ReactNativeJS", e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            MasterLog.d("ReactNativeJS", e.toString());
            e.printStackTrace();
        }
    }
}
