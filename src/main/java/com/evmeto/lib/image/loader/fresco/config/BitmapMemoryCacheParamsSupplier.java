package com.evmeto.lib.image.loader.fresco.config;

import android.app.ActivityManager;
import android.content.Context;

import com.evmeto.lib.image.ImageConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Size limits of Fresco's decoded-bitmap memory cache. The budget follows the app's heap (memory
 * class): 4 MB below 32 MB, 6 MB below 64 MB, else an eighth of the heap, half of Fresco's default
 * quarter, to leave room for the Glide loader that runs beside it. Entry counts and eviction queue
 * limits are Fresco's defaults. The ImageConfig is not consulted.
 */
public class BitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private static final int MAX_CACHE_ENTRIES = 256;
    private static final int MAX_EVICTION_QUEUE_SIZE = Integer.MAX_VALUE;
    private static final int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE;
    private static final int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;

    private final ActivityManager activityManager;

    public BitmapMemoryCacheParamsSupplier(Context context, ImageConfig config) {
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public MemoryCacheParams get() {
        return new MemoryCacheParams(
                getMaxCacheSize(),
                MAX_CACHE_ENTRIES,
                MAX_EVICTION_QUEUE_SIZE,
                MAX_EVICTION_QUEUE_ENTRIES,
                MAX_CACHE_ENTRY_SIZE);
    }

    private int getMaxCacheSize() {
        // getMemoryClass is in MB; long math keeps a large class from overflowing int.
        final int maxMemory = (int) Math.min((long) activityManager.getMemoryClass() * ByteConstants.MB,
                Integer.MAX_VALUE);
        if (maxMemory < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (maxMemory < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        } else {
            return maxMemory / 8;
        }
    }
}
