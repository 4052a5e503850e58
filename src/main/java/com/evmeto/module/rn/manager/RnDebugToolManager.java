/*
 * Controls a React Native debug menu shown as an EasyFloat app-level floating window tagged
 * floatTagRnDebugMenu. The singleton reads its initial enabled flag from the "DebugSp"
 * preferences, defaulting to true, and setDebugToolEnabled changes only that in-memory flag.
 * Enabling shows the menu over the current top activity unless it is already showing. Disabling
 * also hides RnLogManager's float if it is showing and then dismisses the menu. initEasyFloat
 * initializes EasyFloat with the application context.
 */
package com.evmeto.module.rn.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.DYLog;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.module.debug.R;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import tv.douyu.misc.helper.SpHelper;

public class RnDebugToolManager {
    public static final String floatTagRnDebugMenu = "float_tag_rn_debug_menu";
    private boolean debugToolEnabled;
    /**
     * Set to true before EasyFloat.init runs, so later initEasyFloat calls skip initialization
     * even if that init throws.
     */
    private volatile boolean easyFloatInitialized;

    /**
     * The holder class delays creating the singleton, and its preference read, until getInstance
     * is first called; the JVM initializes the holder class only once.
     */
    private static class InstanceHolder {
        private static RnDebugToolManager instance = new RnDebugToolManager();
    }

    public static RnDebugToolManager getInstance() {
        return InstanceHolder.instance;
    }

    private RnDebugToolManager() {
        SpHelper debugPrefs = new SpHelper("DebugSp");
        debugToolEnabled = debugPrefs.getBoolean("rn_debug_tool_switch", true);
        DYLog.d("ReactNative-Debug", "RN调试工具开关是否开启:" + debugToolEnabled);
    }

    public boolean isEasyFloatInitialized() {
        return easyFloatInitialized;
    }

    public void initEasyFloat() {
        if (!easyFloatInitialized) {
            easyFloatInitialized = true;
            EasyFloat.init(DYEnvConfig.application, false);
        }
    }

    public boolean isDebugToolEnabled() {
        return debugToolEnabled;
    }

    public void setDebugToolEnabled(boolean debugToolEnabled) {
        this.debugToolEnabled = debugToolEnabled;
        if (this.debugToolEnabled) {
            DYLog.d("ReactNative-Debug", "开启RN调试工具");
            // With no top activity nothing is shown and only an error is logged, while
            // debugToolEnabled stays true.
            Activity activity = DYActivityManager.getInstance().getTopActivity();
            if (activity != null) {
                DYLog.d("ReactNative-Debug", "current activity:" + activity.toString());
                // The appFloatIsShow check stops a second float with the same tag from being
                // created when the tool is enabled twice.
                if (!EasyFloat.appFloatIsShow(floatTagRnDebugMenu)) {
                    EasyFloat.with(activity)
                            .setTag("float_tag_rn_debug_menu")
                            .setLayout(R.layout.rn_debug_menu, new OnInvokeView() {
                                @Override
                                public void invoke(View view) {
                                    // 菜单视图无需额外初始化
                                }
                            })

                            .setShowPattern(ShowPattern.ALL_TIME)
                            .setDragEnable(true)
                            .show();
                } else {
                    DYLog.d("ReactNative-Debug", "RN调试工具已打开");
                }
            } else {
                DYLog.error("ReactNative-Debug", "RN调试工具打开失败，获取当前的activity失败");
            }
        } else {
            DYLog.d("ReactNative-Debug", "关闭RN调试工具");
            RnLogManager rnLogManager = RnLogManager.getInstance();
            if (rnLogManager.getFloatShowing()) {
                rnLogManager.hideFloat();
            }
            EasyFloat.dismissAppFloat(DYEnvConfig.application, floatTagRnDebugMenu);
        }
    }

    /**
     * Removes the menu float's root view from the WindowManager and adds it back with its existing
     * layout params; nothing happens if no float with this tag exists.
     */
    public void refreshFloatMenu() {
        View floatView = EasyFloat.getAppFloatView(floatTagRnDebugMenu);
        if (floatView != null) {
            View floatRoot = floatView.getRootView();
            ViewGroup.LayoutParams layoutParams = floatRoot.getLayoutParams();
            WindowManager windowManager = (WindowManager) DYEnvConfig.application.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(floatRoot);
            windowManager.addView(floatRoot, layoutParams);
        }
    }





}
