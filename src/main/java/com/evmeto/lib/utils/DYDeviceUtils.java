package com.evmeto.lib.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;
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

    /**
     * The activity window's brightness from 0 to 1; while the window follows the system setting,
     * the system brightness (0..255) scaled to 0..1.
     */
    public static float getScreenBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            brightness = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 127) / 255f;
        }
        return brightness;
    }

    /**
     * Sets the activity window's brightness, 0 to 1.
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }
}
