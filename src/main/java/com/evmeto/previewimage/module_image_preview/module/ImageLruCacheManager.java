/*
 * Process-wide pair of LRU caches, one for downloaded files and one for bitmaps, both keyed by
 * converted image URLs and reached through getInstance. Each cache gets a kilobyte budget of one
 * eighth of the VM's maximum heap. Eviction only drops the map entry and frees budget; no file is
 * deleted here.
 */
package com.evmeto.previewimage.module_image_preview.module;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.io.File;

public class ImageLruCacheManager {

    private static volatile ImageLruCacheManager instance;
    private int maxMemoryKb;
    private int cacheSize;

    private LruCache<String, File> fileCache;
    private LruCache<String, Bitmap> bitmapCache;

    public ImageLruCacheManager() {
        // Sizes are in kilobytes throughout: a 256 MB max heap gives 262144 KB, so each cache
        // holds up to 32768 KB.
        maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cacheSize = maxMemoryKb / 8;
        fileCache = new LruCache<String, File>(cacheSize) {
            @Override
            protected int sizeOf(String key, File file) {
                // File length counts against the memory budget even though the data is on disk. A
                // file under 1 KB weighs 0.
                return (int) file.length() / 1024;
            }
        };
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static ImageLruCacheManager getInstance() {
        // Double-checked locking on a volatile field, so another thread never sees a half-built
        // instance.
        if (instance == null) {
            synchronized (ImageLruCacheManager.class) {
                if (instance == null) {
                    instance = new ImageLruCacheManager();
                }
            }
        }
        return instance;
    }

    public void putFile(String key, File value) {
        // Empty keys and null values are dropped silently, since LruCache rejects null keys and
        // values.
        if (!TextUtils.isEmpty(key) && value != null) {
            fileCache.put(key, value);
        }
    }

    public File getFile(String key) {
        // Returns null on a miss. A null key throws inside LruCache.
        return fileCache.get(key);
    }

    public void putBitmap(String key, Bitmap value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            bitmapCache.put(key, value);
        }
    }

    public Bitmap getBitmap(String key) {
        return bitmapCache.get(key);
    }
}
