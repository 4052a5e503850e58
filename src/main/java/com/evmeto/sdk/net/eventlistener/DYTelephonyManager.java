/*
 * Maps ConnectivityManager's active network to a small int code. The event listener and
 * DYNetworkInfoAnalysis store that code in NetworkInfo.networkType, and getNetworkTypeName turns
 * it into a label. Code -1 means the type could not be read or is not recognised, while 0 means
 * there is no connected network.
 */
package com.evmeto.sdk.net.eventlistener;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * Classifies the active network as none, wifi or a mobile generation.
 */
public class DYTelephonyManager {

    /**
     * These values are what NetworkInfo.getNetworkType() returns to listeners, so changing them
     * changes reported data.
     */
    private static final int TYPE_UNKNOWN = -1;
    private static final int TYPE_NONE = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_2G = 2;
    private static final int TYPE_3G = 3;
    private static final int TYPE_4G = 4;
    private static final int TYPE_5G = 5;

    /**
     * The active network's type. Reading it needs ACCESS_NETWORK_STATE; without it, or without a
     * context, the type is unknown.
     */
    static int getNetworkType(Context context) {
        if (context == null) {
            return TYPE_UNKNOWN;
        }
        android.net.NetworkInfo info;
        try {
            // getSystemService may return null. getActiveNetworkInfo throws SecurityException
            // without the permission, which is caught below.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return TYPE_UNKNOWN;
        }
        // A network that exists but is still connecting also counts as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Any transport other than wifi or mobile, such as ethernet, is unknown.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return TYPE_3G;
            // IWLAN, mobile service carried over wifi, is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_5G;
            // Covers NETWORK_TYPE_UNKNOWN and any subtype not listed above.
            default:
                return TYPE_UNKNOWN;
        }
    }

    /**
     * "none", "wifi", "2g", "3g", "4g", "5g" or "unknown".
     */
    public static String getNetworkTypeName(int type) {
        // Any value outside 0..5, including TYPE_UNKNOWN (-1), maps to "unknown".
        switch (type) {
            case TYPE_NONE:
                return "none";
            case TYPE_WIFI:
                return "wifi";
            case TYPE_2G:
                return "2g";
            case TYPE_3G:
                return "3g";
            case TYPE_4G:
                return "4g";
            case TYPE_5G:
                return "5g";
            default:
                return "unknown";
        }
    }
}
