package com.dranorex;

import android.content.Context;

import com.evmeto.sdk.net.NetConstants;
import com.waiji.tribe.server.TribeServer;

import java.io.File;

/**
 * The host's part of installing the app: a phone's package manager gives every app a native
 * library folder, which Robolectric leaves unset and Fresco's SoLoader reads at start; and the
 * app's server, which can't be had here, is the replacement from stubs/, set in the app's
 * mock-host setting before the app starts, with its seed data (each test starts from it).
 * Everything else is TribeApplication's own start.
 */
public class HostTribeApplication extends TribeApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        File libs = new File(base.getApplicationInfo().dataDir, "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getPath();
        TribeServer.start().reset();
        base.getSharedPreferences(NetConstants.spMockHttpKey, Context.MODE_PRIVATE).edit()
                .putBoolean(NetConstants.mockHttpEnableKey, true)
                .putString(NetConstants.mockHttpUrlKey, TribeServer.start().url())
                .commit();
    }
}
