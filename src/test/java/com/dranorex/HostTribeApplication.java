package com.dranorex;

import android.content.Context;

import java.io.File;

/**
 * The host's part of installing the app: a phone's package manager gives every app a native
 * library folder, which Robolectric leaves unset and Fresco's SoLoader reads at start. Everything
 * else is TribeApplication's own start.
 */
public class HostTribeApplication extends TribeApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        File libs = new File(base.getApplicationInfo().dataDir, "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getPath();
    }
}
