/*
 * Resolves the app's private files folder and its rn subfolder where bundle files sit, checks
 * whether a bundle's file is there, reads a text file into a string and empties the rn folder.
 */
package com.evmeto.module.rn.update;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where bundles live: the bundle file and its .config.json side by side in files/rn.
 */
public class DYRnFileUtils {

    public static String getRootDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getBundleDir(Context context) {
        // For example <filesDir>/rn; the folder is not created here.
        return getRootDir(context) + File.separator + "rn";
    }

    public static boolean isBundleFileExists(Context context, DYBundle bundle) {
        // isFile is false both for a missing path and for a directory with that name.
        return new File(getBundleDir(context), bundle.getBundleFileName()).isFile();
    }

    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 8 KB at a time into memory and decodes once at the end as UTF-8, so a
            // multi-byte character split across two chunks still decodes correctly.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading fails; the IOException still reaches the caller.
            in.close();
        }
    }

    public static void clearBundleFiles(Context context) {
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // deleted.
        File[] files = new File(getBundleDir(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct entries are removed; File.delete leaves a non-empty subfolder in
                // place, and its result is not checked.
                file.delete();
            }
        }
    }
}
