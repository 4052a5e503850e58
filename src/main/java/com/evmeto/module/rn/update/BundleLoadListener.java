/*
 * Gives one caller a single final notice about a bundle load. Both entry points share the notified
 * flag, so whichever call matches first wins and every later call is ignored. Bundles are compared
 * by identity.
 */
package com.evmeto.module.rn.update;

import org.jetbrains.annotations.NotNull;

/**
 * notified 默认false，被通知过之后就会置为true，
 * 所以一份BundleLoadListener只会被通知一次加载最终结果
 */
public abstract class BundleLoadListener {

    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAILED = 2;
    public static final int LOAD_CANCELLED = 3;

    private boolean notified;

    private DYBundle bundle;

    public BundleLoadListener(@NotNull DYBundle bundle) {
        this.bundle = bundle;
    }

    public void onBundleLoaded(DYBundle bundle) {
        if (bundle == this.bundle && !notified) {
            notified = true;
            onBundleReady(bundle);
        }
    }

    public void onBundleResult(DYBundle bundle, int result) {
        // A result for the base bundle also ends the notice, even for a listener waiting on a
        // different bundle.
        if ((bundle == DYBundle.BASE_BUNDLE || bundle == this.bundle) && !notified) {
            notified = true;
            onResult(result);
        }
    }

    public abstract void onResult(int result);

    public abstract void onBundleReady(DYBundle bundle);
}
