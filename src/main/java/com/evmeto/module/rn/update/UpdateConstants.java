package com.evmeto.module.rn.update;

import com.evmeto.sdk.net.DYHostAPI;

/**
 * Addresses of the bundle update service, set at start by RNApplicationAppInit. The host follows
 * the net SDK's run mode: dev, pre-release, else release.
 */
public class UpdateConstants {
    public static String HOST;
    public static String PACKAGE_CONFIG_PATH;
    public static String CLIENT_TYPE;
    public static String CHECK_UPDATES_URL;
    public static String APP_ID;

    public static void initConstants(String apiHost, String preApiHost, String devApiHost,
                                     String checkPackagePath, String platform) {
        if (DYHostAPI.runMode == DYHostAPI.runModeDev) {
            HOST = devApiHost;
        } else if (DYHostAPI.runMode == DYHostAPI.runModePre) {
            HOST = preApiHost;
        } else {
            HOST = apiHost;
        }
        PACKAGE_CONFIG_PATH = checkPackagePath;
        CLIENT_TYPE = platform;
        CHECK_UPDATES_URL = HOST + checkPackagePath;
        APP_ID = platform;
    }
}
