package com.evmeto.lib.utils;

import android.view.View;
import android.view.ViewStub;

/**
 * Inflates a ViewStub found under a parent view.
 */
public class DYViewStubUtils {

    private DYViewStubUtils() {
    }

    /**
     * Inflates the stub with the given id under parent and returns the inflated view, or null when
     * parent holds no such stub (it was inflated already or never existed).
     */
    public static View inflateViewStub(View parent, int stubId) {
        View view = parent.findViewById(stubId);
        if (view instanceof ViewStub) {
            return ((ViewStub) view).inflate();
        }
        return null;
    }
}
