package com.evmeto.lib.image.utils;

import java.io.File;

/**
 * File helpers for the image caches.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Total size in bytes of all files under the folder, counted recursively. A missing folder or
     * one that cannot be listed counts as 0; a plain file counts as its own length.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
