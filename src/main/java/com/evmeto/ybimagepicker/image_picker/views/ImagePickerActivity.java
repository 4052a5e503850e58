/*
 * Shows the device's images in a grid, one folder at a time, with a folder list that switches the
 * grid, and returns the chosen items to the caller. onCreate clears the shared ImagePicker
 * selection, registers for selection changes and loads images once read-storage permission is
 * granted, either at once or after the permission answer. loadImages queries MediaStore on a
 * worker thread, groups the images into folders and hands the list to the main thread. In multi
 * mode a tap opens the preview screen; in single mode it selects that image and returns, and a
 * photo from the camera is added and returned at once.
 */
package com.evmeto.ybimagepicker.image_picker.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.ybimagepicker.R;
import com.evmeto.ybimagepicker.image_picker.adapter.ImagePickerAdapter;
import com.evmeto.ybimagepicker.image_picker.adapter.ImagePickerFolderAdapter;
import com.evmeto.ybimagepicker.image_picker.bean.ImageFolder;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gallery grid of one folder at a time, read from MediaStore. The chosen images go back to the
 * caller as "extra_result_items" with result code 2004.
 */
public class ImagePickerActivity extends FragmentActivity implements View.OnClickListener,
        ImagePicker.OnImageSelectedListener, ImagePickerAdapter.OnImageItemClickListener {

    /**
     * Result code the caller checks for; the chosen list travels under EXTRA_RESULT_ITEMS.
     */
    public static final int RESULT_CODE_ITEMS = 2004;
    public static final int REQUEST_CODE_TAKE = 1001;
    public static final int REQUEST_CODE_PREVIEW = 1003;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /**
     * returnResult, the only place that sets it, always puts false.
     */
    public static final String EXTRA_ORIGIN = "extra_origin";

    /**
     * Column order matters: loadImages reads name, path, size, mime type and add time by index
     * into this array.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};

    private ImagePicker imagePicker;
    private ImagePickerAdapter imageAdapter;
    private ImagePickerFolderAdapter folderAdapter;
    /**
     * When any image exists, index 0 is the all-images folder; the list is swapped whole on the
     * main thread after loading, and folder-list positions index into it.
     */
    private List<ImageFolder> folders = new ArrayList<>();
    private TextView okButton;
    private TextView dirText;
    private TextView previewText;
    private ListView folderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_image_activity_picker);
        imagePicker = ImagePicker.getInstance();
        // Drops any selection left in the shared picker by an earlier screen, so the counters
        // start at zero.
        imagePicker.clearSelectedImages();
        imagePicker.addOnImageSelectedListener(this);

        okButton = (TextView) findViewById(R.id.btn_picker_ok);
        dirText = (TextView) findViewById(R.id.tv_picker_dir);
        previewText = (TextView) findViewById(R.id.tv_picker_preview);
        folderList = (ListView) findViewById(R.id.lv_picker_folders);
        GridView gridView = (GridView) findViewById(R.id.gv_picker_images);
        findViewById(R.id.iv_picker_back).setOnClickListener(this);
        okButton.setOnClickListener(this);
        dirText.setOnClickListener(this);
        previewText.setOnClickListener(this);

        imageAdapter = new ImagePickerAdapter(this, null, 0);
        imageAdapter.setOnImageItemClickListener(this);
        gridView.setAdapter(imageAdapter);
        folderAdapter = new ImagePickerFolderAdapter(this, null);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(position);
                folderList.setVisibility(View.GONE);
            }
        });
        // Sets the controls for the cleared selection: with a limit of 9 the ok label reads 0/9,
        // and both ok and preview are disabled.
        updateSelectionViews();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // Request code 1 is matched in onRequestPermissionsResult to start loading once
            // granted; if it is denied, the grid stays empty.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Reads every image from MediaStore, newest first, off the main thread and groups them by
     * folder. The first folder is "all images".
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFolder> result = new ArrayList<>();
                ArrayList<ImageItem> allImages = new ArrayList<>();
                // DATE_ADDED DESC orders newest first, so each folder's cover, its first image, is
                // also its newest.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ImageItem item = new ImageItem();
                        item.name = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                        item.path = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                        item.size = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                        item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[3]));
                        item.addTime = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[4]));
                        // Rows without a file path are skipped and appear in no folder.
                        if (item.path == null) {
                            continue;
                        }
                        allImages.add(item);
                        File parent = new File(item.path).getParentFile();
                        // A probe folder built from the parent directory; indexOf uses
                        // ImageFolder.equals on path and name. For example, two images in the same
                        // Camera directory: the first finds no match, adds the folder with itself
                        // as cover, and the second finds it and is appended to its images.
                        ImageFolder folder = new ImageFolder();
                        // Images whose path has no parent directory all share one folder with
                        // empty name and path.
                        folder.name = parent == null ? "" : parent.getName();
                        folder.path = parent == null ? "" : parent.getAbsolutePath();
                        int index = result.indexOf(folder);
                        if (index < 0) {
                            folder.cover = item;
                            result.add(folder);
                        } else {
                            folder = result.get(index);
                        }
                        folder.images.add(item);
                    }
                    cursor.close();
                }
                // The all-images folder reuses allImages and is added only when at least one image
                // was read, so an empty gallery leaves folders empty and showFolder(0) clears the
                // grid.
                if (allImages.size() > 0) {
                    ImageFolder all = new ImageFolder();
                    all.name = "全部图片";
                    all.path = "/";
                    all.cover = allImages.get(0);
                    all.images = allImages;
                    result.add(0, all);
                }
                // Adapters and views may only be touched on the main thread, and folders is
                // replaced there too, so showFolder never sees a list still being built.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        folders = result;
                        // The adapter gets its own copy of the list, in the same order as folders,
                        // so positions match.
                        folderAdapter.setFolders(new ArrayList<>(result));
                        showFolder(0);
                    }
                });
            }
        }).start();
    }

    private void showFolder(int position) {
        // An out-of-range position, such as 0 on an empty gallery, clears the grid instead of
        // failing on get.
        if (position >= folders.size()) {
            imageAdapter.setImageItems(null);
            return;
        }
        // currentImages reads this selected position back later to find the folder on screen.
        folderAdapter.setSelectedPosition(position);
        ImageFolder folder = folders.get(position);
        dirText.setText(folder.name);
        imageAdapter.setImageItems(folder.images);
    }

    private ArrayList<ImageItem> currentImages() {
        int position = folderAdapter.getSelectedPosition();
        // Returns an empty list while no folder is loaded, so the preview still gets a non-null
        // list.
        return position < folders.size() ? folders.get(position).images : new ArrayList<ImageItem>();
    }

    private void updateSelectionViews() {
        int count = imagePicker.getSelectedImages().size();
        // The ok label shows count over limit, for example 3/9 with three of nine chosen; the
        // preview label shows the count alone.
        okButton.setText(String.format(Locale.getDefault(), "完成(%d/%d)", count, imagePicker.getSelectLimit()));
        okButton.setEnabled(count > 0);
        previewText.setEnabled(count > 0);
        previewText.setText(String.format(Locale.getDefault(), "预览(%d)", count));
    }

    @Override
    public void onImageSelected(int position, ImageItem item, boolean isAdd) {
        // Any add or remove made through ImagePicker lands here and refreshes the counters.
        updateSelectionViews();
    }

    @Override
    public void onImageItemClick(View view, ImageItem imageItem, int position) {
        if (imagePicker.isMultiMode()) {
            // With the camera cell shown, the grid position is one past the folder index, so it is
            // shifted down before indexing currentImages; tapping grid position 3 opens image 2.
            int index = imagePicker.isShowCamera() ? position - 1 : position;
            openPreview(currentImages(), index);
        } else {
            // Clearing first makes the returned list hold just this one image.
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(position, imageItem, true);
            returnResult();
        }
    }

    private void openPreview(ArrayList<ImageItem> items, int position) {
        Intent intent = new Intent(this, ImagePickerPreviewActivity.class);
        // The preview gets the whole current folder, or a copy of the selection from the preview
        // button, plus the index to start at.
        intent.putExtra(ImagePickerPreviewActivity.EXTRA_IMAGE_ITEMS, items);
        intent.putExtra(ImagePickerPreviewActivity.EXTRA_SELECTED_IMAGE_POSITION, position);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    private void returnResult() {
        Intent intent = new Intent();
        // A copy, so later changes to the shared selection do not reach the list handed to the
        // caller.
        intent.putExtra(EXTRA_RESULT_ITEMS, new ArrayList<>(imagePicker.getSelectedImages()));
        intent.putExtra(EXTRA_ORIGIN, false);
        setResult(RESULT_CODE_ITEMS, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_picker_ok) {
            returnResult();
        } else if (id == R.id.iv_picker_back) {
            finish();
        } else if (id == R.id.tv_picker_dir) {
            // Each tap on the folder name toggles the folder list between shown and hidden.
            folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_picker_preview) {
            openPreview(new ArrayList<>(imagePicker.getSelectedImages()), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // takeImageFile is set by takePicture just before the camera starts; a cancelled capture
        // or a missing file falls through without changing the selection.
        if (requestCode == REQUEST_CODE_TAKE && resultCode == RESULT_OK && imagePicker.getTakeImageFile() != null) {
            // The new photo joins the selection and goes straight back to the caller.
            ImagePicker.scanGalleryFile(this, imagePicker.getTakeImageFile());
            // Only path, size and mime type are known for a fresh photo; name, width, height and
            // the other fields keep their defaults.
            ImageItem item = new ImageItem();
            item.path = imagePicker.getTakeImageFile().getAbsolutePath();
            item.size = imagePicker.getTakeImageFile().length();
            item.mimeType = "image/jpeg";
            imagePicker.addSelectedImageItem(0, item, true);
            returnResult();
        } else if (requestCode == REQUEST_CODE_PREVIEW) {
            // Redraws the grid so it shows the shared selection as it stands on return from the
            // preview.
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which the system gives when the request is interrupted,
        // counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 1 && granted) {
            loadImages();
        } else if (requestCode == 2 && granted) {
            imagePicker.takePicture(this, REQUEST_CODE_TAKE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the singleton from holding this finished activity and calling into
        // it on later selection changes.
        imagePicker.removeOnImageSelectedListener(this);
        super.onDestroy();
    }
}
