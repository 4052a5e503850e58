/*
 * Router provider contract for sharing from an Activity, given an untyped map and a type string.
 */
package com.evmeto.api.share;

import android.app.Activity;

import com.evmeto.lib.dyrouter.api.IDYProvider;

import java.util.Map;

public interface IModuleShareProvider extends IDYProvider {

    void share(final Activity activity, Map map, String type);
}
