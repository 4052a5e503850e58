package com.evmeto.sdk.download;

import android.content.Context;

/**
 * Entry of the download module; holds the application context that downloads run with.
 */
public class DYDownload {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
