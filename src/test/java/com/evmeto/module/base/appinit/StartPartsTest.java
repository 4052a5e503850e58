/*
 * Drives three things the app start sets up and checks their effects. IPC broadcasts carrying
 * either a plain value or a class name with JSON text reach LiveEventBus keys once the main looper
 * idles. A date-change broadcast sent while a screen is open makes DYNetTime resync against the
 * clock offset that TribeServer serves. HuskarLoadLibrary loads a library from the compose folder
 * only while the stored MD5 matches the file. The tests share waitUntil, which polls a Check and
 * idles the main looper for up to ten seconds.
 */
package com.evmeto.module.base.appinit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalroro.tribe.LiveEventBus;
import com.dranorex.TribeLauncherActivity;
import com.evmeto.lib.huskar.lib.HuskarLoadLibrary;
import com.evmeto.lib.utils.DYMD5Utils;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.ws.bean.BackoffBean;
import com.waiji.tribe.server.TribeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the start registers besides the network: the LiveEventBus IPC receiver and the date
 * receiver; and the native loader.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPartsTest {

    @Test
    public void ipcBroadcastsReachTheBusAsTheyAreOrFromJson() {
        Application app = RuntimeEnvironment.getApplication();
        // This broadcast carries no class name extra, so the Integer 3 is posted as is. The next
        // one names BackoffBean, so its string value is parsed as JSON into that class.
        app.sendBroadcast(new Intent("intent.action.ACTION_LEB_IPC")
                .putExtra("leb_ipc_key", "unread").putExtra("leb_ipc_value", 3));
        app.sendBroadcast(new Intent("intent.action.ACTION_LEB_IPC").putExtra("leb_ipc_key", "backoff")
                .putExtra("leb_ipc_class_name", BackoffBean.class.getName())
                .putExtra("leb_ipc_value", "{\"baseDelay\":100,\"factor\":2}"));
        // Broadcast delivery is queued on the main looper. Idling it runs both receivers before
        // the bus is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, LiveEventBus.get("unread").getValue());
        BackoffBean backoff = LiveEventBus.<BackoffBean>get("backoff").getValue();
        assertEquals(100, backoff.baseDelay);
        // A delta of zero is enough here, because the JSON number 2 becomes exactly 2f.
        assertEquals(2f, backoff.factor, 0);
    }

    @Test
    public void aDateChangeWithAScreenOpenResyncsTheServerTime() throws Exception {
        TribeServer server = TribeServer.start();
        server.data().put("clockOffsetSeconds", 0);
        // Waiting for the first offset keeps that initial sync from being mistaken for the resync
        // this test is after.
        waitUntil(() -> DYNetTime.getTimeDiff() != DYNetTime.NO_OFFSET); // the start's own sync
        // From here only a new sync can move the time diff, and the target is 7200 seconds.
        server.data().put("clockOffsetSeconds", 7200);
        Application app = RuntimeEnvironment.getApplication();
        // A screen is built before the broadcast, because the test ties the resync to an open
        // screen.
        Robolectric.buildActivity(TribeLauncherActivity.class).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // One second of slack allows for the time that passes between the server's reply and the
        // local reading.
        waitUntil(() -> Math.abs(DYNetTime.getTimeDiff() - 7200) <= 1);
        // Puts the offset back to 0 so that later syncs against the same server data see no skew.
        server.data().put("clockOffsetSeconds", 0);
    }

    @Test
    public void aNativeLibraryLoadsFromComposeOnlyWithItsStoredMd5() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The copy goes into a compose folder inside the app's private lib dir. The loader looks
        // there before falling back to the system path.
        File compose = new File(app.getDir("lib", Context.MODE_PRIVATE), "compose");
        compose.mkdirs();
        File lib = new File(compose, "libzip.so");
        // The host JVM's own libzip.so is a real native library that can be loaded in-process, and
        // its file name is what load("zip") maps to.
        Files.copy(new File(System.getProperty("java.home"), "lib/libzip.so").toPath(), lib.toPath());
        // The loader needs so_load_result true plus the file's MD5 stored under its file name
        // before it uses the copy. commit() writes synchronously, so load() sees both values.
        app.getSharedPreferences("huskar_key", Context.MODE_PRIVATE).edit()
                .putBoolean("so_load_result", true).putString("libzip.so", DYMD5Utils.getFileMD5(lib)).commit();

        HuskarLoadLibrary.load("zip");

        // Once "0" is stored in place of the real checksum, the copy fails the check. The loader
        // then falls back to the library path and throws UnsatisfiedLinkError.
        app.getSharedPreferences("huskar_key", Context.MODE_PRIVATE).edit().putString("libzip.so", "0").commit();
        try {
            HuskarLoadLibrary.load("zip");
            fail("a changed file must fall back to the system's library path");
        } catch (UnsatisfiedLinkError expected) {
            // not on java.library.path
        }
    }

    /**
     * A poll condition that may throw, so the lambdas can call code with checked exceptions.
     */
    interface Check {
        boolean done() throws Exception;
    }

    private static void waitUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Each round idles the main looper so posted results land, then sleeps 10 ms. The whole
        // wait is bounded at 10000 ms.
        while (!check.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked one more time after the loop, so a success at the deadline
        // still passes.
        assertTrue("timed out", check.done());
    }
}
