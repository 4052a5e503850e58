/*
 * Lets a web page drive its hosting container. Each handler resolves IModuleH5Provider through
 * DYRouter, forwards a title, right-button text, right-item style, refresh flag or close request,
 * then answers the page. Checked parameters are tested only for presence, and a missing one is
 * reported by its name without calling the provider.
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evmeto.api.h5.IModuleH5Provider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;

import java.util.Map;

public class WebView extends BridgeHandler {


    /**
     * 设置titlebar的title
     */
    public static void setTitle(Context context, Map param, final DYBridgeCallback callback) {
        String title = (String) param.get("title");
        if (TextUtils.isEmpty(title)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "title");
        } else {
            DYRouter.getInstance().navigation(IModuleH5Provider.class).setWebPageTitle(context, title);
            callback.onResult(null);
        }
    }

    /**
     * 设置titlebar的右侧按钮文字
     */
    public static void setRightButton(Context context, Map param, final DYBridgeCallback callback) {
        String title = (String) param.get("title");
        // The title is not checked. The same callback is answered once right away below, then
        // again each time the button is clicked.
        DYRouter.getInstance().navigation(IModuleH5Provider.class).openUrlWithClick(context, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(null);
            }
        });
        callback.onResult(null);
    }


    /**
     * 设置titlebar的右侧按钮列表
     */
    public static void setRightItems(Context context, Map param, final DYBridgeCallback callback) {
        String style = (String) param.get("style");

        if (TextUtils.isEmpty(style)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "style");
        } else {
            DYRouter.getInstance().navigation(IModuleH5Provider.class).applyWebRightItemsMode(context, style);
            callback.onResult(null);
        }
    }

    /**
     * 登录成功后刷新页面
     */
    public static void setRefreshOnLogin(Context context, Map param, final DYBridgeCallback callback) {
        // The value must arrive as a Boolean; a string such as "true" makes this cast throw
        // ClassCastException.
        Boolean refresh = (Boolean) param.get("refresh");

        if (refresh == null) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "refresh");
        } else {
            // Any present flag reaches the provider, false as well as true.
            DYRouter.getInstance().navigation(IModuleH5Provider.class).openWithFlag(context, refresh);
            callback.onResult(null);
        }
    }

    /**
     * 通知容器关闭移动网页
     */
    public static void exit(Context context, Map param, final DYBridgeCallback callback) {
        // The page is answered after the close request has been made.
        DYRouter.getInstance().navigation(IModuleH5Provider.class).closeWebActivity(context);
        callback.onResult(null);
    }
}
