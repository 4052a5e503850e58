package com.evmeto.lib.utils;

import android.app.Application;
import android.os.Environment;

import com.evmeto.lib.base.DYEnvConfig;

import java.io.File;

/**
 * Storage locations.
 */
public class DYFileUtils {

    private static final String CRASH_DIR = "crash";

    private DYFileUtils() {
    }

    /**
     * True when the shared external storage is mounted read-write.
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The "crash" folder in the app's external files directory, or in its internal files
     * directory when external storage is missing; created if needed. Null without DYEnvConfig's
     * application.
     */
    public static File getCrashLogDir() {
        Application app = DYEnvConfig.application;
        if (app == null) {
            return null;
        }
        File dir = isSdCardAvailable() ? app.getExternalFilesDir(CRASH_DIR) : null;
        if (dir == null) {
            dir = new File(app.getFilesDir(), CRASH_DIR);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
