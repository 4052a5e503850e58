/*
 * Exercises the image viewer started through ImagePreviewActivity.launch, its save button, and
 * Luban compression. The save button writes a served image into the gallery directory, and Luban
 * writes JPEG files. launch() turns the intent that launch queued into a set-up activity. waitFor
 * idles the main looper between polls so that posted work runs; it gives up after ten seconds
 * without failing by itself. touch() dispatches single pointer events at x 100.
 */
package com.evmeto.previewimage;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evmeto.previewimage.luban.Luban;
import com.evmeto.previewimage.luban.OnCompressListener;
import com.evmeto.previewimage.module_image_preview.views.ImagePreviewActivity;
import com.evmeto.sdk.image.preview.R;
import com.waiji.tribe.server.TribeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen viewer as the comment screens start it (ImagePreviewActivity.launch), its save
 * button, and the compression the comment editor runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ImagePreviewActivity launch(String[] urls, int index) {
        // Under Robolectric, launch only records the start intent, so the helper builds the
        // activity from it; the last argument 0 is passed as given.
        ImagePreviewActivity.launch(app, urls, index, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ImagePreviewActivity.class, started).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper each round so callbacks posted by background work run. After ten
        // seconds it returns, and the caller's asserts fail instead.
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void touch(View view, int action, float y) {
        // Down time and event time are both the current uptime. The event is recycled after
        // dispatch, since obtain() takes it from a pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void showsThePageCountAndADownwardDragCloses() {
        ImagePreviewActivity activity = launch(new String[]{"file:///sdcard/a.gif", "file:///sdcard/b.gif",
                "file:///sdcard/c.gif"}, 1);
        // Index 1 of three shows as "2 / 3", so the counter is one-based.
        assertEquals("2 / 3", ((TextView) activity.findViewById(R.id.tv_image_count)).getText().toString());

        View gesture = activity.findViewById(R.id.exit_gesture_view);
        // A drag from y 100 down to 1500 fades the black background below full alpha. The UP then
        // ends the drag and finishes the activity.
        touch(gesture, MotionEvent.ACTION_DOWN, 100);
        touch(gesture, MotionEvent.ACTION_MOVE, 200);
        touch(gesture, MotionEvent.ACTION_MOVE, 1500);
        assertTrue(activity.findViewById(R.id.rl_black_bg).getAlpha() < 1f);
        touch(gesture, MotionEvent.ACTION_UP, 1500);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveDownloadsARemoteGifIntoTheGallery() throws Exception {
        // Granted up front, so saving does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TribeServer server = TribeServer.start();
        final ImagePreviewActivity activity = launch(new String[]{server.url() + "/img/tribe/sample.gif"}, 0);

        activity.findViewById(R.id.tv_image_save).performClick();
        // Waits for the toast text that a successful save shows.
        waitFor(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the media scan for the saved file, and its data path locates the
        // file under TRIBE_SAVE_DIR.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertTrue(saved.getPath().startsWith(PreviewImageUtil.TRIBE_SAVE_DIR));
        // The server keeps each image as Base64 under its path. Decoding it gives the exact bytes
        // the saved file must hold.
        byte[] served = Base64.getDecoder().decode(server.data().getJSONObject("images").getString("/img/tribe/sample.gif"));
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void lubanWritesEachPhotoAsJpegIntoTheTargetFolderInOrder() throws Exception {
        File dir = new File(app.getCacheDir(), "photos");
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(dir, name);
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFFF7700);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        final File target = new File(app.getCacheDir(), "compressed");
        final List<File> results = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, since captured locals must
        // be effectively final.
        final boolean[] started = {false};

        Luban.with(app).load(paths).setTargetDir(target.getPath()).setQuality(60)
                .setCompressListener(new OnCompressListener() {
                    @Override public void onStart() { started[0] = true; }
                    @Override public void onSuccess(File file) { results.add(file); }
                    // Any compression error fails the test from inside the callback.
                    @Override public void onError(Throwable e) { throw new AssertionError(e); }
                }).launch();
        // launch() works in the background and reports each file separately, so the wait ends once
        // both results are in.
        waitFor(() -> results.size() == 2);

        assertTrue(started[0]);
        assertEquals(2, results.size());
        // Output names end in _0.jpg and _1.jpg in input order, and the files land in the target
        // directory.
        assertTrue(results.get(0).getName().endsWith("_0.jpg"));
        assertTrue(results.get(1).getName().endsWith("_1.jpg"));
        assertEquals(target, results.get(1).getParentFile());
        assertTrue(results.get(0).length() > 0);
    }
}
