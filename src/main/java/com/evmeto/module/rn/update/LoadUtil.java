package com.evmeto.module.rn.update;

/**
 * Maps a loaded script's name (a bundle file, its path, or an asset URL) back to its bundle.
 */
public class LoadUtil {

    public static DYBundle getBundleByFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        if (!name.endsWith(".bundle")) {
            return null;
        }
        return DYBundle.fromAppCode(name.substring(0, name.length() - ".bundle".length()));
    }
}
