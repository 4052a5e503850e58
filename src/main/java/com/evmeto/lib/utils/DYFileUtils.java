package com.evmeto.lib.utils;

import android.app.Application;
import android.os.Environment;

import com.evmeto.lib.base.DYEnvConfig;

import java.io.File;

/**
 * Storage locations.
 */
public class DYFileUtils {

    private static final String CRASH_DIR = "crash";

    private DYFileUtils() {
    }

    /**
     * True when the shared external storage is mounted read-write.
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The "crash" folder in the app's external files directory, or in its internal files
     * directory when external storage is missing; created if needed. Null without DYEnvConfig's
     * application.
     */
    public static File getCrashLogDir() {
        Application app = DYEnvConfig.application;
        if (app == null) {
            return null;
        }
        File dir = isSdCardAvailable() ? app.getExternalFilesDir(CRASH_DIR) : null;
        if (dir == null) {
            dir = new File(app.getFilesDir(), CRASH_DIR);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Writes the bitmap as JPEG (quality 100) to dir/name, creating dir; throws on failure.
     */
    public static File saveBitmap(android.graphics.Bitmap bitmap, File dir, String name) throws java.io.IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new java.io.IOException("cannot create " + dir);
        }
        File file = new File(dir, name);
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        try {
            if (!bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new java.io.IOException("cannot encode " + name);
            }
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Deletes everything inside the folder at path, keeping the folder itself; a missing path
     * does nothing.
     */
    public static void deleteFolder(String path) {
        File[] children = path == null ? null : new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteFolder(child.getPath());
            }
            child.delete();
        }
    }

    /**
     * A byte count as text in B, KB, MB or GB with up to two decimals, e.g. 1536 gives "1.5KB".
     */
    public static String formatFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new java.text.DecimalFormat("0.##").format(value) + units[unit];
    }

    /**
     * The public Pictures folder, where saved images show in the gallery.
     */
    public static String getImageSaveDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
    }

    /**
     * saveBitmap into dir, with a failure thrown unchecked.
     */
    public static File saveBitmapToFile(android.graphics.Bitmap bitmap, File dir, String name) {
        try {
            return saveBitmap(bitmap, dir, name);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * saveBitmapToFile into the image folder.
     */
    public static File saveBitmap(android.graphics.Bitmap bitmap, String name) {
        return saveBitmapToFile(bitmap, new File(getImageSaveDir()), name);
    }
}
