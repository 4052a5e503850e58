/*
 * Starts React Native's native library loading through SoLoader behind a process-wide flag. It
 * also reports whether the CPU architecture in the "os.arch" system property is one of a fixed set
 * of x86 names.
 */
package com.evmeto.module.rn.helper;

import android.content.Context;

import com.evmeto.lib.dylog.DYLog;
import com.facebook.soloader.SoLoader;
import com.orhanobut.logger.MasterLog;

import java.util.HashSet;
import java.util.Set;

public class DYRnHelper {
    private static final String TAG = "ReactNativeJS";
    private static final int MAX_LOAD_RETRIES = 3;

    /**
     * Lowercase names, matched exactly against the lowercased os.arch value; the static block
     * below fills the set once when the class loads.
     */
    private static Set<String> x86Architectures = new HashSet<>();

    static {
        //classic
        x86Architectures.add("x86");

        //i3-86综合体
        x86Architectures.add("i386");
        x86Architectures.add("i486");
        x86Architectures.add("i586");
        x86Architectures.add("i686");
        x86Architectures.add("pentium");

        //64位
        x86Architectures.add("x86_64");
        x86Architectures.add("amd64");
    }

    /**
     * Set before the first attempt, so any later call returns at once, even one made after a
     * failed init, and does not retry.
     */
    private static volatile boolean initialized = false;

    public static void initSoLoader(Context context) {
        if (initialized) {
            return;
        }

        initialized = true;
        // Tries up to three times. For example, two failures and then a success logs twice and
        // returns normally, while a third failure rethrows that error to the caller.
        for (int i = 1; i <= MAX_LOAD_RETRIES; i++) {
            try {
                SoLoader.init(context, false);
                break;
            } catch (Throwable error) {
                DYLog.error(TAG, "load fail:" + i + " time," + error);
                if (i == MAX_LOAD_RETRIES) {
                    //throw, 没救了
                    throw error;
                }
            }
        }
    }

    public static boolean isX86() {
        boolean isX86 = false;
        try {
            // For example, "AMD64" becomes "amd64" and matches, but "aarch64" does not. A null
            // property throws here and is caught, so the result stays false.
            String processorName = System.getProperty("os.arch").toLowerCase();
            isX86 = x86Architectures.contains(processorName);
        } catch (Exception e) {
            MasterLog.a(TAG, e);
        }

        MasterLog.g(TAG, "isX86:" + isX86);
        return isX86;
    }
}
