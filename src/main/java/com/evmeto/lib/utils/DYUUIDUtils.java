package com.evmeto.lib.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;

import java.util.UUID;

/**
 * The device id of this installation: a random UUID (32 hex digits, no dashes) made on first use
 * and kept in SharedPreferences, so it stays the same across launches.
 */
public class DYUUIDUtils {

    private static final String PREFS_NAME = "dy_uuid";
    private static final String KEY_UUID = "key_uuid";

    private static volatile String uuid;

    private DYUUIDUtils() {
    }

    public static String getUUID() {
        if (uuid == null) {
            synchronized (DYUUIDUtils.class) {
                if (uuid == null) {
                    uuid = loadOrCreate();
                }
            }
        }
        return uuid;
    }

    public static String getUuid() {
        return getUUID();
    }

    /**
     * Same value as getUUID().
     */
    public static String getDeviceId() {
        return getUUID();
    }

    /**
     * Without DYEnvConfig's application the new id is kept in memory only, for this process.
     */
    private static String loadOrCreate() {
        Application app = DYEnvConfig.application;
        SharedPreferences prefs = app == null ? null : app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs == null ? null : prefs.getString(KEY_UUID, null);
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        String created = UUID.randomUUID().toString().replace("-", "");
        if (prefs != null) {
            prefs.edit().putString(KEY_UUID, created).commit();
        }
        return created;
    }
}
