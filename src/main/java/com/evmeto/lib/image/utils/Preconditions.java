package com.evmeto.lib.image.utils;

import android.os.Looper;

/**
 * Argument and thread checks used by the image loaders.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws NullPointerException when the reference is null, otherwise returns it.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * True when called on the main (UI) thread.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
