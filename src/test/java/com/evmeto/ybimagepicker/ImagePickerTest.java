/*
 * Robolectric tests of the image picker fed by a fake media store. setUp grants read-storage
 * permission and registers Gallery under MediaStore.AUTHORITY, answering every query with three
 * fixed rows. openPicker sets up the shared ImagePicker instance before building
 * ImagePickerActivity and waits until the grid holds the camera tile plus the three images. check
 * clicks the checkbox of one grid cell. The tests then read the result code and extras the
 * activities set, the folder list, and the dialogs shown.
 */
package com.evmeto.ybimagepicker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;
import com.evmeto.ybimagepicker.image_picker.views.ImagePickerActivity;
import com.evmeto.ybimagepicker.image_picker.views.ImagePickerPreviewDelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picker as the publish screens start it: ImagePicker set up through its shared instance,
 * then ImagePickerActivity for a result.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, since the picker reads the media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Rows a.jpg and b.gif are in DCIM and c.jpg in Pictures; with the camera tile at grid
        // position 0, positions 1, 2 and 3 are a, b and c.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED});
        cursor.addRow(new Object[]{"a.jpg", "/sdcard/DCIM/a.jpg", 1000L, "image/jpeg", 3L});
        cursor.addRow(new Object[]{"b.gif", "/sdcard/DCIM/b.gif", 2000L, "image/gif", 2L});
        cursor.addRow(new Object[]{"c.jpg", "/sdcard/Pictures/c.jpg", 3000L, "image/jpeg", 1L});
        // Static because Robolectric creates the provider itself; the cursor must be set before
        // create.
        Gallery.rows = cursor;
        // Registering under the media store authority routes the resolver's media queries to
        // Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
    }

    /** The phone's media store: the images above. */
    public static class Gallery extends ContentProvider {
        static Cursor rows;

        @Override public boolean onCreate() { return true; }
        /**
         * Uri, projection, selection and sort order are all ignored, so the picker gets the rows
         * in the order added.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Multi mode, camera tile, no crop and the limit are set on the singleton before the activity
     * is built.
     */
    private ImagePickerActivity openPicker(int limit) throws InterruptedException {
        ImagePicker picker = ImagePicker.getInstance();
        picker.setMultiMode(true);
        picker.setShowCamera(true);
        picker.setCrop(false);
        picker.setSelectLimit(limit);
        ImagePickerActivity activity = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_picker_images);
        long end = System.currentTimeMillis() + 5000;
        // 4 is the camera tile plus three images; idling the main looper delivers what was posted
        // to it, and the loop ends at 4 items or after 5 seconds.
        while (grid.getAdapter().getCount() < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    private void check(ImagePickerActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gv_picker_images);
        // A fresh cell from the adapter (no convertView) is clicked, not an on-screen child, so
        // layout doesn't matter.
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(R.id.cb_check).performClick();
    }

    @Test
    public void picksImagesOfMediaStoreFoldersAndHandsThemBack() throws Exception {
        ImagePickerActivity activity = openPicker(3);
        ListView folders = activity.findViewById(R.id.lv_picker_folders);
        // One entry for all images plus one per parent folder.
        assertEquals(3, folders.getAdapter().getCount()); // all images, DCIM, Pictures
        assertEquals("全部图片", ((TextView) activity.findViewById(R.id.tv_picker_dir)).getText().toString());

        // Positions 1 and 3 are a.jpg and c.jpg; position 0 is the camera.
        check(activity, 1);
        check(activity, 3);
        // Two picked out of the limit of three.
        assertEquals("完成(2/3)", ((TextView) activity.findViewById(R.id.btn_picker_ok)).getText().toString());
        activity.findViewById(R.id.btn_picker_ok).performClick();

        assertEquals(2004, shadowOf(activity).getResultCode());
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("extra_result_items");
        // Items come back in the order they were checked.
        assertEquals("/sdcard/DCIM/a.jpg", items.get(0).path);
        assertEquals("/sdcard/Pictures/c.jpg", items.get(1).path);
    }

    /**
     * With a limit of 1, checking a second image is refused: the selection stays at one, the box
     * stays unchecked and a dialog shows.
     */
    @Test
    public void aPickOverTheLimitIsRefusedWithADialog() throws Exception {
        ImagePickerActivity activity = openPicker(1);
        check(activity, 1);
        GridView grid = activity.findViewById(R.id.gv_picker_images);
        View cell = grid.getAdapter().getView(2, null, grid);
        CheckBox box = cell.findViewById(R.id.cb_check);
        box.performClick();

        assertEquals(1, ImagePicker.getInstance().getSelectedImages().size());
        assertTrue(!box.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCameraTileOpensNothingWhereNoAppTakesPictures() throws Exception {
        // With camera permission granted the tile click goes on to start a capture app, but
        // Robolectric's package manager has none registered, so nothing is started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ImagePickerActivity activity = openPicker(3);
        GridView grid = activity.findViewById(R.id.gv_picker_images);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void previewDeletesFromTheSelectionAndHandsTheRestBack() {
        ArrayList<ImageItem> selected = new ArrayList<>();
        for (String path : new String[]{"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.gif"}) {
            ImageItem item = new ImageItem();
            item.path = path;
            selected.add(item);
        }
        Intent intent = new Intent(app, ImagePickerPreviewDelActivity.class);
        intent.putExtra("extra_image_items", selected);
        // Position 1 is the second image, so the counter shows 2/2.
        intent.putExtra("selected_image_position", 1);
        Activity activity = Robolectric.buildActivity(ImagePickerPreviewDelActivity.class, intent).setup().get();
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_picker_preview_count)).getText().toString());

        // Deleting the current image leaves only a.jpg, hence 1/1.
        activity.findViewById(R.id.iv_picker_preview_del).performClick();
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.tv_picker_preview_count)).getText().toString());
        // Back hands the remaining list out under the same extra it came in with.
        activity.onBackPressed();

        assertEquals(2005, shadowOf(activity).getResultCode());
        ArrayList<ImageItem> rest = (ArrayList<ImageItem>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("extra_image_items");
        assertEquals(1, rest.size());
        assertEquals("/sdcard/DCIM/a.jpg", rest.get(0).path);
    }
}
