/*
 * Static helpers that forward each call straight to Glide's own static methods. The with overloads
 * cast Glide's RequestManager to GlideRequests, so the cast only succeeds when Glide is set up to
 * hand out GlideRequests instances. The other methods look up cache directories, get the Glide
 * singleton, or replace and tear it down for tests.
 */
package com.evmeto.lib.image.loader.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

// Static entry points that forward to Glide and return GlideRequests.
public final class GlideApp {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private GlideApp() {
    }

    @Nullable
    public static File getDiskCacheDir(@NonNull Context context) {
        // Returns Glide's default photo cache directory, or null when no cache directory is
        // available.
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getDiskCacheDir(@NonNull Context context, @NonNull String diskCacheName) {
        return Glide.getPhotoCacheDir(context, diskCacheName);
    }

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    @Deprecated
    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void setGlide(Glide glide) {
        // Replaces the process-wide Glide singleton, so later calls to getGlide and with use the
        // new instance.
        Glide.init(glide);
    }

    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void initialize(@NonNull Context context,
            @NonNull GlideBuilder builder) {
        // Builds the singleton from the given builder; it has to run before the first Glide.get
        // for that builder to take effect.
        Glide.init(context, builder);
    }

    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void tearDown() {
        // Releases the singleton so the next Glide.get builds a fresh one.
        Glide.tearDown();
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // A ClassCastException here means the configured RequestManager is not a GlideRequests.
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @Deprecated
    @NonNull
    public static GlideRequests with(@NonNull android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }
}
