/*
 * Static helpers for the H5 module: a -1 placeholder value, and a lookup of the Activity behind a
 * Context that may be wrapped.
 */
package com.evmeto.module.h5.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class H5Utils {

    public static void init(Context ctx) {
    }

    /**
     * 占位值
     */
    public static int getNoValue() {
        return -1;
    }

    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            } else {
                // Recurses through base contexts until it reaches an Activity; a chain that ends
                // in a context that is not a wrapper yields null.
                return getActivity(((ContextWrapper)context).getBaseContext());
            }
        }

        return null;
    }
}
