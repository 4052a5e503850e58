/*
 * Floating React Native debug menu: a logo toggles a button panel whose expanded state is saved in
 * RnDevConfigManager, and devMode decides which buttons show (bundle-file mode 0 offers bundle
 * management, dev-server mode 1 offers reload, hot reload and remote debug). Button taps drive the
 * DevSupportManager of the app's React host, or, for FPS without developer support, a
 * DebugOverlayController built by reflection. They also open or close ConnectDevServerActivity and
 * BundleManageActivity, which are kept mutually exclusive. A button's selected state mirrors
 * whether its setting is on or its screen is open. The view must be inflated from a layout holding
 * the child ids, since onFinishInflate wires them before any mode or click handling can run, and
 * EventBus events arrive only while it is attached.
 */
package com.evmeto.module.rn.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.module.debug.R;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.RnDebugManager;
import com.evmeto.module.rn.activity.BundleManageActivity;
import com.evmeto.module.rn.activity.ConnectDevServerActivity;
import com.evmeto.module.rn.event.BundleManageActivityDestroyedEvent;
import com.evmeto.module.rn.event.ConnectDevServerActivityDestroyedEvent;
import com.evmeto.module.rn.event.ConnectDevServerInfoEvent;
import com.evmeto.module.rn.manager.RnDevConfigManager;
import com.evmeto.module.rn.manager.RnLogManager;
import com.evmeto.module.rn.middles.DYReactHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DevInternalSettings;
import com.facebook.react.devsupport.interfaces.DevSupportManager;

import de.greenrobot.event.EventBus;

public class FloatMenuView extends FrameLayout implements View.OnClickListener, DevInternalSettings.Listener {

    private Context context;

    private ViewGroup menuLayout;
    private View logoView;
    private TextView devModeView;
    private View reloadView;
    private View hotReloadView;
    private View remoteDebugView;
    private View profileView;
    private View logView;
    private View bundleManageView;

    private boolean menuVisible = true;

    /**
     * A DevInternalSettings instance of this view's own; click handlers read the current flags
     * from it to compute toggled values and the buttons' selected state.
     */
    private DevInternalSettings devSettings;
    // React Native's DebugOverlayController is package-private, so it is reached by reflection.
    private Object debugOverlayController;

    private RnLogManager logManager;

    private RnDevConfigManager devConfigManager;

    /**
     * 调试模式：0 为加载 Bundle 文件，1 为连接开发服务器
     */
    private int devMode;

    public FloatMenuView(Context context) {
        this(context, null);
    }

    public FloatMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Built on the app-wide context rather than the view's, with this view as its change
        // listener, whose callback is empty.
        devSettings = new DevInternalSettings(DYEnvConfig.context, this);
        logManager = RnLogManager.getInstance();
        devConfigManager = RnDevConfigManager.getInstance();
        // Mode follows the saved debug switch: on gives 1 (dev server), off gives 0 (bundle file).
        // Only the field is set here, because the buttons it affects are not found until
        // onFinishInflate.
        int mode = 0;
        if (devConfigManager.isRnDebugSwitchOn()) {
            mode = 1;
        }
        devMode = mode;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoView = findViewById(R.id.iv_logo);
        logoView.setOnClickListener(this);
        menuLayout = (ViewGroup) findViewById(R.id.ll_menu);
        devModeView = (TextView) findViewById(R.id.tv_dev_mode);
        devModeView.setOnClickListener(this);

        reloadView = findViewById(R.id.tv_reload);
        reloadView.setOnClickListener(this);

        hotReloadView = findViewById(R.id.tv_hot_reload);
        hotReloadView.setOnClickListener(this);
        // Toggle buttons start selected when their setting is already on, so the menu shows the
        // state kept in the settings.
        hotReloadView.setSelected(devSettings.isReloadOnJSChangeEnabled());

        remoteDebugView = findViewById(R.id.tv_remote_debug);
        remoteDebugView.setOnClickListener(this);
        remoteDebugView.setSelected(devSettings.isRemoteJSDebugEnabled());

        profileView = findViewById(R.id.tv_profile);
        profileView.setOnClickListener(this);

        logView = findViewById(R.id.tv_log);
        logView.setOnClickListener(this);
        logView.setSelected(logManager.getFloatShowing());

        bundleManageView = findViewById(R.id.tv_bundle_manage);
        bundleManageView.setOnClickListener(this);

        // Applies the mode read in the constructor now that child views exist, which also hides
        // the buttons that don't belong to that mode.
        setDevMode(devMode);

        // Restores the saved expanded or collapsed panel state, overriding the field's default of
        // true.
        menuVisible = devConfigManager.isFloatMenuExpanded();
        updateMenuVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so destroyed-activity and server-info events stop
        // reaching a view that has left the window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clears the bundle button's selection when its screen closes by itself, so the next tap opens
     * it again instead of trying to finish it.
     */
    public void onEventMainThread(BundleManageActivityDestroyedEvent event) {
        bundleManageView.setSelected(false);
    }

    public void onEventMainThread(ConnectDevServerActivityDestroyedEvent event) {
        devModeView.setSelected(false);
    }

    /**
     * Switches to dev-server mode: the switch is saved as on, the mode-1 buttons are shown, then
     * the React host is reset and the debug bundle loaded.
     */
    public void onEventMainThread(ConnectDevServerInfoEvent event) {
        devConfigManager.setRnDebugSwitch(true);
        setDevMode(1);
        RnDebugManager.getInstance().resetReactHost();
        RnDebugManager.getInstance().loadDebugBundle();
    }

    private void updateMenuVisibility() {
        menuLayout.setVisibility(menuVisible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Logo tap flips the panel and saves the new state, so the menu comes back the same way.
        if (id == R.id.iv_logo) {
            menuVisible = !menuVisible;
            updateMenuVisibility();
            devConfigManager.setFloatMenuExpanded(menuVisible);
        } else if (id == R.id.tv_dev_mode) {

            // In bundle mode this button toggles the connect screen, with selected meaning it is
            // open; opening it finishes the bundle screen and clears that button, so at most one
            // of the two screens is open at a time.
            if (devMode == 0) {
                if (!devModeView.isSelected()) {
                    Intent intent = new Intent(context, ConnectDevServerActivity.class);
                    // NEW_TASK is needed because the context may not be an Activity, and starting
                    // an activity from a non-activity context requires it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    devModeView.setSelected(true);
                    DYActivityManager.getInstance().finishActivitiesByClass(BundleManageActivity.class);
                    bundleManageView.setSelected(false);
                } else {
                    devModeView.setSelected(false);
                    DYActivityManager.getInstance().finishActivitiesByClass(ConnectDevServerActivity.class);
                }
            } else {
                // In dev-server mode a tap returns to bundle mode at once, with no screen: the
                // switch is turned off, the buttons are swapped and the host is rebuilt before the
                // bundle is reloaded.
                devConfigManager.setRnDebugSwitch(false);
                setDevMode(0);
                RnDebugManager.getInstance().resetReactHost();
                RnDebugManager.getInstance().loadDebugBundle();
            }

        } else if (id == R.id.tv_reload) {
            if (checkDevSupportEnabled()) {
                reloadJs();
            }
        } else if (id == R.id.tv_hot_reload) {
            if (checkDevSupportEnabled()) {
                // A React context is ensured before fetching the manager. The selected state is
                // then re-read from devSettings rather than taken from the toggled value, so
                // without a manager the button keeps showing the unchanged setting.
                DYReactApplication.getInstance().getReactHost().ensureReactContext();
                DevSupportManager devSupportManager = getDevSupportManager();
                if (devSupportManager != null) {
                    devSupportManager.setReloadOnJSChangeEnabled(!devSettings.isReloadOnJSChangeEnabled());
                }

                hotReloadView.setSelected(devSettings.isReloadOnJSChangeEnabled());
            }
        } else if (id == R.id.tv_remote_debug) {
            if (checkDevSupportEnabled()) {
                DYReactApplication.getInstance().getReactHost().ensureReactContext();
                // enabled starts as the current flag and flips only when a manager exists; for
                // example, flag off and no manager leaves the button unselected.
                boolean enabled = devSettings.isRemoteJSDebugEnabled();
                DevSupportManager devSupportManager = getDevSupportManager();
                if (devSupportManager != null) {
                    enabled = !devSettings.isRemoteJSDebugEnabled();
                    devSupportManager.setRemoteJSDebugEnabled(enabled);
                }

                remoteDebugView.setSelected(enabled);
            }
        } else if (id == R.id.tv_profile) {
            // FPS display has two paths: with developer support it goes through the
            // DevSupportManager and needs a React context; without it, a DebugOverlayController is
            // created once for this view by reflection and then reused.
            DYReactHost host = DYReactApplication.getInstance().getReactHost();
            if (host.getUseDeveloperSupport()) {
                if (host.getReactContext() != null) {
                    DevSupportManager devSupportManager = getDevSupportManager();
                    if (devSupportManager != null) {
                        boolean enabled = !devSettings.isFpsDebugEnabled();
                        devSupportManager.setFpsDebugEnabled(enabled);
                        profileView.setSelected(enabled);
                    }
                } else {
                    showNotInitTip();
                }
            } else {
                // The toggled value comes from devSettings, which this branch updates itself after
                // showing the overlay, so consecutive taps alternate on and off.
                boolean enabled = !devSettings.isFpsDebugEnabled();
                if (debugOverlayController == null) {
                    ReactContext reactContext = host.getReactContext();
                    if (reactContext != null) {
                        // Creation needs a live React context. If reflection fails, callOverlay
                        // returns null, the field stays null and the next tap tries again.
                        debugOverlayController = callOverlay(null, "<init>", reactContext);
                    } else {
                        showNotInitTip();
                    }
                }

                if (debugOverlayController != null) {
                    callOverlay(debugOverlayController, "setFpsDebugViewVisible", enabled);
                    profileView.setSelected(enabled);
                    devSettings.setFpsDebugEnabled(enabled);
                }
            }
        } else if (id == R.id.tv_log) {
            // The log float's own showing flag decides the action, and the button's selection is
            // set to match after each show or hide.
            RnLogManager logManager = RnLogManager.getInstance();
            if (!logManager.getFloatShowing()) {
                logManager.showFloat();
                logView.setSelected(true);
            } else {
                logManager.hideFloat();
                logView.setSelected(false);
            }
        } else if (id == R.id.tv_bundle_manage) {
            // Mirrors the connect-screen toggle: opening the bundle screen finishes the connect
            // screen and clears that button.
            if (!bundleManageView.isSelected()) {
                Intent intent = new Intent(context, BundleManageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                bundleManageView.setSelected(true);
                DYActivityManager.getInstance().finishActivitiesByClass(ConnectDevServerActivity.class);
                devModeView.setSelected(false);
            } else {
                DYActivityManager.getInstance().finishActivitiesByClass(BundleManageActivity.class);
                bundleManageView.setSelected(false);
            }
        }
    }

    @Override
    public void onInternalSettingsChanged() {
    }

    /**
     * Gate for dev-server-only actions: returns the host's developer-support flag and shows a
     * toast when it is off.
     */
    private boolean checkDevSupportEnabled() {
        boolean support = DYReactApplication.getInstance().getReactHost().getUseDeveloperSupport();
        if (!support) {
            ToastUtils.showResId(R.string.rn_dev_switch_not_enable);
        }
        return support;
    }

    /**
     * Returns null when the host, its ReactInstanceManager or its DevSupportManager is missing;
     * each caller in this view checks for null before use.
     */
    private DevSupportManager getDevSupportManager() {
        DYReactHost DYReactHost = DYReactApplication.getInstance().getReactHost();
        if (DYReactHost != null) {
            if (DYReactHost.getReactInstanceManager() != null && DYReactHost.getReactInstanceManager().getDevSupportManager() != null) {
                return DYReactHost.getReactInstanceManager().getDevSupportManager();
            }

        }
        return null;
    }

    /**
     * Ensures a React context exists, then asks the DevSupportManager to reload JS; nothing
     * happens when no manager is available.
     */
    private void reloadJs() {
        DYReactApplication.getInstance().getReactHost().ensureReactContext();
        DevSupportManager devSupportManager = getDevSupportManager();
        if (devSupportManager != null) {
            devSupportManager.handleReloadJS();
        }

    }

    private boolean isReactContextReady() {
        return DYReactApplication.getInstance().getReactHost().getReactContext() != null;
    }

    /**
     * With controller null it constructs a DebugOverlayController from arg as a ReactContext and
     * ignores method; otherwise it invokes the named method taking one boolean on controller with
     * arg. Any reflection failure is logged and yields null.
     */
    private static Object callOverlay(Object controller, String method, Object arg) {
        try {
            Class<?> cls = Class.forName("com.facebook.react.devsupport.DebugOverlayController");
            if (controller == null) {
                java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor(ReactContext.class);
                c.setAccessible(true);
                return c.newInstance(arg);
            }
            java.lang.reflect.Method m = cls.getDeclaredMethod(method, boolean.class);
            m.setAccessible(true);
            return m.invoke(controller, arg);
        } catch (Exception e) {
            DYLog.error("ReactNative-Debug", e.getMessage(), e);
            return null;
        }
    }

    /**
     * The tip is shown as a toast and also written to the debug log, under the same tag as the
     * reflection errors.
     */
    private void showNotInitTip() {
        String str = DYEnvConfig.context.getResources().getString(R.string.rn_dev_not_init);
        ToastUtils.show((CharSequence) str);
        DYLog.info("ReactNative-Debug", str);
    }

    /**
     * 设置调试模式
     *
     * @param mode 0 为加载 Bundle 文件，1 为连接开发服务器
     */
    private void setDevMode(int mode) {
        // Mode 0 shows only bundle management; mode 1 shows reload, hot reload and remote debug,
        // and finishes any open bundle screen because its button is hidden in that mode.
        devMode = mode;
        if (devMode == 0) {
            devModeView.setText(R.string.rn_dev_mode_dev);
            remoteDebugView.setVisibility(GONE);
            hotReloadView.setVisibility(GONE);
            reloadView.setVisibility(GONE);
            bundleManageView.setVisibility(VISIBLE);
        } else {
            devModeView.setText(R.string.rn_dev_mode_bundle);
            remoteDebugView.setVisibility(VISIBLE);
            hotReloadView.setVisibility(VISIBLE);
            reloadView.setVisibility(VISIBLE);
            bundleManageView.setVisibility(GONE);

            // Refreshes the remote-debug selection, since the flag may have changed while the
            // button was hidden.
            remoteDebugView.setSelected(devSettings.isRemoteJSDebugEnabled());

            DYActivityManager.getInstance().finishActivitiesByClass(BundleManageActivity.class);
            bundleManageView.setSelected(false);
        }
        // In both modes the dev-mode button ends unselected; in mode 1 its taps do not read the
        // selection.
        devModeView.setSelected(false);
    }

}
