/*
 * Process-wide picker state reached through getInstance: picking mode, whether the grid shows a
 * camera cell, the select limit, the file the camera writes to, and the selected images.
 * addSelectedImageItem changes the selection and then notifies every registered listener, which is
 * how screens such as ImagePickerActivity refresh their counters. takePicture records the target
 * file before starting the camera, so the result handler can read it back through
 * getTakeImageFile.
 */
package com.evmeto.ybimagepicker.image_picker.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared picker settings (mode, camera cell, limit) and the current selection. Callers set it up
 * before starting ImagePickerActivity.
 */
public class ImagePicker {

    /**
     * volatile so the double-checked locking in getInstance never publishes a reference before the
     * constructor has finished.
     */
    private static volatile ImagePicker instance;

    private boolean multiMode = true;
    private boolean showCamera = true;
    private boolean crop = false;
    private int selectLimit = 9;
    private File takeImageFile;
    /**
     * ImageItem.equals compares paths ignoring case, so contains and remove below treat two items
     * with the same path as one image.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Created by the first addOnImageSelectedListener; null means no listener has registered yet.
     */
    private List<OnImageSelectedListener> imageSelectedListeners;

    public interface OnImageSelectedListener {
        void onImageSelected(int position, ImageItem item, boolean isAdd);
    }

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        // Checked once without the lock for the common case and again inside it, so two first
        // callers racing here build only one instance.
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public File getTakeImageFile() {
        return takeImageFile;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void clearSelectedImages() {
        selectedImages.clear();
    }

    /**
     * Adding an item already present leaves the list unchanged, and removing an absent item does
     * nothing, yet listeners are notified in both cases with the given position and isAdd.
     */
    public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
        if (isAdd) {
            if (!selectedImages.contains(item)) {
                selectedImages.add(item);
            }
        } else {
            selectedImages.remove(item);
        }
        if (imageSelectedListeners != null) {
            for (OnImageSelectedListener listener : imageSelectedListeners) {
                listener.onImageSelected(position, item, isAdd);
            }
        }
    }

    public void addOnImageSelectedListener(OnImageSelectedListener listener) {
        if (imageSelectedListeners == null) {
            imageSelectedListeners = new ArrayList<>();
        }
        imageSelectedListeners.add(listener);
    }

    public void removeOnImageSelectedListener(OnImageSelectedListener listener) {
        if (imageSelectedListeners != null) {
            imageSelectedListeners.remove(listener);
        }
    }

    /**
     * Opens the system camera, which writes the photo to takeImageFile (DCIM/camera).
     */
    public void takePicture(Activity activity, int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When no app handles the capture intent nothing happens, and takeImageFile keeps its
        // earlier value.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camera");
            dir.mkdirs();
            // The file name comes from the current time to the second in yyyyMMdd_HHmmss form,
            // prefixed with IMG_ and ending in .jpg.
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            takeImageFile = new File(dir, "IMG_" + name + ".jpg");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", takeImageFile);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(takeImageFile);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(takePictureIntent, requestCode);
        }
    }

    /**
     * Asks the media scanner to index a new photo so it shows up in the gallery.
     */
    public static void scanGalleryFile(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }
}
