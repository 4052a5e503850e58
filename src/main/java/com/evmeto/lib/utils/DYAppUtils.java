package com.evmeto.lib.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evmeto.lib.base.DYEnvConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * App-level facts: process name, version and build information.
 */
public class DYAppUtils {

    private DYAppUtils() {
    }

    /**
     * Name of the process with the given pid, from the running app processes. When that list
     * does not hold the pid (or cannot be read), the current process name is used from API 28;
     * below that the result is null.
     */
    public static String getProcessName(Context context, int pid) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = null;
                try {
                    processes = am.getRunningAppProcesses();
                } catch (Exception ignore) {
                }
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info != null && info.pid == pid) {
                            return info.processName;
                        }
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    /**
     * versionName of DYEnvConfig's application, or "" when it cannot be read.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * versionCode of DYEnvConfig's application, or 0 when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The application's label, or "" without DYEnvConfig's application.
     */
    public static String getAppName() {
        Application app = DYEnvConfig.application;
        return app == null ? "" : String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }

    /**
     * The package name the app is installed under, or "" without DYEnvConfig's application.
     */
    public static String getBundleId() {
        Application app = DYEnvConfig.application;
        return app == null ? "" : app.getPackageName();
    }

    /**
     * versionCode of the installed package packageName, or -999 when it is not installed.
     */
    @SuppressWarnings("deprecation")
    public static int getInstallState(String packageName) {
        Application app = DYEnvConfig.application;
        try {
            return app.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return -999;
        }
    }

    /**
     * The version reported to crash collection: the version name.
     */
    public static String getAppVersion() {
        return getVersionName();
    }

    /**
     * Every public static field of android.os.Build as "NAME=value" lines, e.g.
     * "MODEL=Pixel 5\n". Array fields are printed with their elements.
     */
    public static String getBuildInfo() {
        StringBuilder sb = new StringBuilder();
        for (Field field : Build.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) {
                continue;
            }
            try {
                Object value = field.get(null);
                String text = value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
                sb.append(field.getName()).append('=').append(text).append('\n');
            } catch (Exception ignore) {
                // A field that cannot be read is left out.
            }
        }
        return sb.toString();
    }

    private static PackageInfo getPackageInfo() {
        Application app = DYEnvConfig.application;
        if (app == null) {
            return null;
        }
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
