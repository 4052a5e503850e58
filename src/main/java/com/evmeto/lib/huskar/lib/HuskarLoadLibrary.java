/*
 * Loads a native library, preferring a copy in the app's private "lib/compose" directory over the
 * packaged one. The private copy is used only when a stored flag is set and the file's MD5 equals
 * the digest stored under the normalized file name, both in the same preferences file. Otherwise,
 * or on any error, the system loader searches by the plain name.
 */
package com.evmeto.lib.huskar.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYMD5Utils;

import java.io.File;

public class HuskarLoadLibrary {
    private static final String HUSKAR_KEY = "huskar_key";

    /**
     * The caller's bare name reaches System.loadLibrary unchanged, because loadLibrary only
     * reassigns its own copy of the parameter.
     */
    public static void load(String libName) {
        if (libName == null || libName.length() == 0) throw new RuntimeException("libName is null");
        if (!loadLibrary(libName)) {
            System.loadLibrary(libName);
        }
    }

    /**
     * Loads the library from the "compose" directory when its MD5 matches the stored one.
     */
    private static boolean loadLibrary(String libName) {
        boolean result = false;
        // Turns the name into a file name, so "foo" becomes "libfoo.so"; that form must match both
        // the directory entry and the preference key.
        if (!libName.startsWith("lib")) {
            libName = "lib" + libName;
        }
        if (!libName.endsWith(".so")) {
            libName += ".so";
        }
        try {
            boolean flag = getSharedPreferences(DYEnvConfig.appContext).getBoolean("so_load_result", false);
            if (flag) {
                File libFileDir = DYEnvConfig.appContext.getDir("lib", Context.MODE_PRIVATE);
                File soFileDir = new File(libFileDir, "compose");
                if (soFileDir.exists() && soFileDir.isDirectory()) {
                    for (File tempFile : soFileDir.listFiles()) {
                        String name = tempFile.getName();
                        if (name.equals(libName)) {
                            String md5 = DYMD5Utils.getFileMD5(tempFile);
                            if (md5.equals(getSharedPreferences(DYEnvConfig.appContext).getString(libName, ""))) {
                                System.load(tempFile.getPath());
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {

        }
        return result;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(HUSKAR_KEY, Context.MODE_PRIVATE);
    }

}
