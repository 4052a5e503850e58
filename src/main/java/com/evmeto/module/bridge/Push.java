/*
 * Lets bridge pages turn push tags on and off through the push module found by the router. Both
 * handlers require a non-empty tagId and report "router error" as ERROR_UNKNOWN when no provider
 * is registered.
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.api.push.IModulePushProvider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;

import java.util.Map;

public class Push extends BridgeHandler {
    //开启推送标签
    public static void addTag(Context context, Map params, DYBridgeCallback callback) {
        String tagId = (String) params.get("tagId");
        if (TextUtils.isEmpty(tagId)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "tagId");
            return;
        }
        IModulePushProvider iModulePushProvider = DYRouter.getInstance().navigation(IModulePushProvider.class);
        if (iModulePushProvider != null) {
            // Success is reported as soon as addTag returns, with no payload.
            iModulePushProvider.addTag(tagId);
            callback.onResult(null);
        } else {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "router error");
        }
    }

    //关闭推送标签
    public static void removeTag(Context context, Map params, DYBridgeCallback callback) {
        String tagId = (String) params.get("tagId");
        if (TextUtils.isEmpty(tagId)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "tagId");
            return;
        }
        IModulePushProvider iModulePushProvider = DYRouter.getInstance().navigation(IModulePushProvider.class);
        if (iModulePushProvider != null) {
            // Turning a tag off calls setTagEnabled with false, not a remove call, and then
            // replies with no payload.
            iModulePushProvider.setTagEnabled(tagId, false);
            callback.onResult(null);
        } else {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "router error");
        }
    }
}
