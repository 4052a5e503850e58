/*
 * Answers connectivity questions from the active network reported by the ConnectivityManager of
 * the application stored in YbUtils. Every query goes through activeNetwork, which returns null
 * both before YbUtils.init and when no network is active, and each query turns that null into
 * false.
 */
package com.evmeto.ybutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the application given to YbUtils.init; false before that.
 */
public class YbNetUtil {

    private static NetworkInfo activeNetwork() {
        if (YbUtils.getApplication() == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) YbUtils.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    /**
     * Gives the same answer as isConnected.
     */
    public static boolean checkNetwork() {
        return isConnected();
    }

    /**
     * True only when the active network is connected and of type TYPE_WIFI, so a connected mobile
     * network gives false.
     */
    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
