package com.evmeto.lib.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Values packed into the manifest, currently the distribution channel.
 */
public class DYManifestUtil {

    /**
     * Manifest meta-data key that holds the channel.
     */
    private static final String META_CHANNEL = "CHANNEL";

    private static volatile String channel;

    private DYManifestUtil() {
    }

    /**
     * Reads the channel once: the CHANNEL meta-data of the application, or, when the manifest has
     * none, DYEnvConfig.channelName.
     */
    public static void init() {
        String value = null;
        Application app = DYEnvConfig.application;
        if (app != null) {
            try {
                ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null && metaData.get(META_CHANNEL) != null) {
                    value = String.valueOf(metaData.get(META_CHANNEL));
                }
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }
        if (TextUtils.isEmpty(value)) {
            value = DYEnvConfig.channelName;
        }
        // Nothing is cached while neither source is known yet, so a later call can still read it.
        if (!TextUtils.isEmpty(value)) {
            channel = value;
        }
    }

    /**
     * The channel, or "" while it is unknown; reads it first if init() has not found it yet.
     */
    public static String getChannel() {
        if (channel == null) {
            init();
        }
        return channel == null ? "" : channel;
    }
}
