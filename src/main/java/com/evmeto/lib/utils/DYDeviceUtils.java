package com.evmeto.lib.utils;

import android.os.Build;

/**
 * Device facts taken from android.os.Build.
 */
public class DYDeviceUtils {

    private DYDeviceUtils() {
    }

    /**
     * Build.MANUFACTURER, e.g. "HUAWEI".
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Build.MODEL, e.g. "Pixel 5".
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Manufacturer and model, e.g. "Google Pixel 5".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The Android release, e.g. "13".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemName() {
        return "Android";
    }
}
