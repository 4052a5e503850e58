/*
 * Routed share entry point. It creates a new ShareBridge for each request, bound to the given
 * activity, and passes it the map and the detail JSON.
 */
package com.evmeto.sdk.sharebridge;

import android.app.Activity;

import com.evmeto.api.share.IModuleShareProvider;
import com.evmeto.lib.dyrouter.annotation.Route;

import java.util.Map;

@Route
public class ShareProvider implements IModuleShareProvider {
    @Override
    public void share(Activity activity, Map map, String detail) {
        ShareBridge shareBridge = new ShareBridge(activity);
        shareBridge.shareFromJson(map, detail);
    }
}
