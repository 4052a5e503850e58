/*
 * Robolectric tests of TribeLauncherActivity's first screen. With the launch permissions granted,
 * no dialog appears and the activity finishes about one second later. Without them, a notice
 * dialog is shown: Allow requests the permissions, and Refuse finishes the launcher. The helpers
 * walk the dialog's view tree to find a button by its text and to gather its texts.
 */
package com.dranorex;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.evmeto.module.base.utils.PermissionDialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The order matters because the requested permissions are compared array-to-array, element by
     * element.
     */
    private static final String[] LAUNCH_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void withPermissionsTheLauncherGoesOnAfterOneSecond() {
        // Permissions must be granted before the activity is built, since the launcher checks them
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LAUNCH_PERMISSIONS);
        TribeLauncherActivity launcher = Robolectric.buildActivity(TribeLauncherActivity.class).setup().get();

        assertNull(ShadowDialog.getLatestDialog());
        // After 900 ms the launcher must still be running; the further 200 ms brings the total to
        // 1100 ms. This brackets the one-second hand-over between the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(launcher.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the launcher hands over to the home screen and finishes
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void allowingTheNoticeRequestsThePermissions() {
        // No permission is granted in this test, so setup shows the notice dialog.
        TribeLauncherActivity launcher = Robolectric.buildActivity(TribeLauncherActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        assertTrue(notice.isShowing());
        // Gathers the text of every TextView under the dialog's content view and expects the word
        // "permissions" somewhere among them.
        assertTrue(textOf(notice, android.R.id.content).contains("permissions"));

        clickButton(notice, "Allow");

        // Allow sets the shown flag and requests the same two permissions as the launch array, in
        // the same order.
        assertTrue(PermissionDialogUtil.isLaunchPermissionShown());
        assertArrayEquals(LAUNCH_PERMISSIONS, shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void refusingTheNoticeFinishesTheLauncher() {
        TribeLauncherActivity launcher = Robolectric.buildActivity(TribeLauncherActivity.class).setup().get();
        clickButton(ShadowDialog.getLatestDialog(), "Refuse");

        assertTrue(launcher.isFinishing());
        // Refusing must leave the shown flag unset as well as finish the launcher.
        assertFalse(PermissionDialogUtil.isLaunchPermissionShown());
    }

    /**
     * A missing button fails with its text as the message. The looper is idled after the click so
     * work posted by the click handler runs before the caller asserts.
     */
    private static void clickButton(Dialog dialog, String text) {
        Button button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the tree depth first and returns the first Button whose text matches, ignoring
     * case. It returns null when nothing matches, which clickButton turns into a failed assert.
     */
    private static Button find(android.view.View view, String text) {
        if (view instanceof Button && text.equalsIgnoreCase(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * If the id is not found, collect gets null, which matches neither instanceof test, so the
     * result is an empty string.
     */
    private static String textOf(Dialog dialog, int id) {
        StringBuilder out = new StringBuilder();
        collect(dialog.findViewById(id), out);
        return out.toString();
    }

    /**
     * Appends every TextView's text followed by a newline, descending through all ViewGroups
     * without checking visibility.
     */
    private static void collect(android.view.View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
