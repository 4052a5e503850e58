package com.dranorex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: does the host's part only. Robolectric creates TribeApplication from the
 * manifest; this launches the launcher activity, runs the main looper so its delayed step goes on,
 * then prints what is on screen with its visible texts and saves a picture of it under target/.
 * It is left out of the test run (see the pom) and run alone with -Dtest=Starter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Starter {

    @Test
    public void start() throws Exception {
        // the user has granted the launch permissions (as on the phone after the first start)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(TribeLauncherActivity.class).setup().get();
        idleFor(Duration.ofSeconds(2));

        Activity onScreen = launcher;
        android.content.Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            try {
                controller.setup();
            } catch (UnsatisfiedLinkError jsEngine) {
                // the screen is up; the looper run that ends its setup stopped at the JS engine
                hostLimit(jsEngine);
            }
            onScreen = controller.get();
            idleFor(Duration.ofSeconds(2));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        View screen = dialogShown ? dialog.getWindow().getDecorView() : onScreen.getWindow().getDecorView();

        System.out.println("On screen: " + onScreen.getClass().getName()
                + (onScreen.isFinishing() ? " (finishing)" : "")
                + (dialogShown ? ", with dialog " + dialog.getClass().getName() : ""));
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("Visible texts:" + texts);

        File png = new File("target/start.png");
        save(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Runs the main looper for that long. A base bundle that finishes downloading meanwhile asks
     * for the JS engine (native libjscexecutor.so), which the host hasn't: that load stops there.
     */
    private static void idleFor(Duration time) {
        long end = SystemClock.uptimeMillis() + time.toMillis();
        while (true) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
                return;
            } catch (UnsatisfiedLinkError jsEngine) {
                hostLimit(jsEngine);
            }
        }
    }

    private static void hostLimit(UnsatisfiedLinkError error) {
        if (!String.valueOf(error.getMessage()).contains("jscexecutor")) {
            throw error;
        }
        System.out.println("JS engine not on the host: " + error.getMessage());
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
