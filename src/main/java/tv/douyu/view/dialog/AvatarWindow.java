/*
 * Shows an avatar chooser overlay inside a given container, offering capture by camera, pick from
 * the gallery, or cancel. A click first checks the needed permission. If the permission is
 * missing, it shows a toast and requests it, and the grant callback does the same
 * launch-then-dismiss as the direct path. A gallery pick tries ACTION_PICK, then a GET_CONTENT
 * chooser, then a toast, moving on only when the previous step found no activity. Results reach
 * the hosting activity's onActivityResult under REQUEST_PICK or REQUEST_CAPTURE; loadBitmap
 * decodes a returned Uri and getCaptureFile names the camera's output file.
 */
package tv.douyu.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.permission.DYPermissionHelper;
import com.evmeto.lib.permission.DYPermissionListenerAdapter;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.h5.R;

import java.io.File;
import java.util.List;

/**
 * 选择照片窗口
 * 
 */
public class AvatarWindow{

	// 照片选择请求码
	public static final int REQUEST_PICK = 0;
	/**
	 * Passed by launchCamera; it differs from REQUEST_PICK so the activity's onActivityResult can
	 * tell a capture from a gallery pick.
	 */
	public static final int REQUEST_CAPTURE = 1;

	/**
	 * Wildcard image type shared by both gallery intents so only image content is offered.
	 */
	private static final String IMAGE_MIME_TYPE = "image/*";

	private View popupView;
	private int bottomPadding = 0;
	private Activity activity;
	/**
	 * True while popupView is attached to container; show returns early on true so the same view
	 * is never added to a parent twice, which addView would reject.
	 */
	private boolean showing;
	private ViewGroup container;

	private int cameraRequestCode = 101;
	private int galleryRequestCode = 102;
	
	

	/**
	 * Inflates the overlay at once, so the activity must already be usable for LayoutInflater when
	 * this is constructed.
	 */
	public AvatarWindow(Activity activity, ViewGroup container) {
		this.activity = activity;
		this.container = container;
		initView();
	}

	/**
	 * Inflated with a null parent, so the view gets its size only from the MATCH_PARENT params
	 * supplied in show; one listener serves all four views and dispatches by id.
	 */
	private void initView() {

		popupView = LayoutInflater.from(activity).inflate(R.layout.window_modify_avatar, null);
		ClickListener clicker = new ClickListener();
		popupView.findViewById(R.id.capture_txt).setOnClickListener(clicker);
		popupView.findViewById(R.id.gallery_txt).setOnClickListener(clicker);
		popupView.findViewById(R.id.cancel_txt).setOnClickListener(clicker);
		popupView.findViewById(R.id.dismiss_view).setOnClickListener(clicker);
	}

	/** 点击事件监听器 **/
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.capture_txt) {

				// If the camera permission is missing, only the grant callback launches; on denial
				// nothing is overridden, so the overlay stays open.
				if (!DYPermissionHelper.hasPermissions(activity, new String[] {Manifest.permission.CAMERA})){
					ToastUtils.show("没有开启拍照权限");
					DYPermissionHelper.requestPermissions(activity, new String[] {Manifest.permission.CAMERA},new DYPermissionListenerAdapter() {

						@Override
						public void onPermissionsGranted(List<String> granted) {
							super.onPermissionsGranted(granted);
							// Launch runs before dismiss; dismiss only detaches the overlay view
							// and does not touch the started activity.
							launchCamera();
							dismiss();
						}
					});
				}else {
					launchCamera();
					dismiss();
				}

			} else if (id == R.id.gallery_txt) {
				// The gallery path is gated on WRITE_EXTERNAL_STORAGE, with the same toast,
				// request and grant flow as the camera branch.
				if (!DYPermissionHelper.hasPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
					ToastUtils.show("没有读取系统文件权限");
					DYPermissionHelper.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},new DYPermissionListenerAdapter(){
						@Override
						public void onPermissionsGranted(List<String> granted) {
							super.onPermissionsGranted(granted);
							pickFromGallery();
							dismiss();
						}
					});
				}else {
					pickFromGallery();
					dismiss();
				}

			} else if (id == R.id.cancel_txt || id == R.id.dismiss_view) {
				dismiss();
			}
		}
	}


	/**
	 * Adds the overlay filling the container; call dismiss before calling show again or the second
	 * call is ignored.
	 */
	public void show() {
		if (showing) {
			return;
		}

		// The constructor already inflates, so this re-inflates only if popupView has been
		// cleared.
		if (popupView == null) {
			initView();
		}

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		if (bottomPadding != 0){
			popupView.setPadding(0, 0, 0, bottomPadding);
		}
		container.addView(popupView, params);

		showing = true;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Does nothing when not showing; resetting showing lets a later show re-add the same view.
	 */
	public void dismiss() {
		if (container == null) {
			return;
		}
		if (showing) {
			container.removeView(popupView);
			showing = false;
		}
	}
	// 选择本地照片
	private void pickFromGallery() {
        // Each helper returns true when it could not start an activity, so the chooser runs only
        // if ACTION_PICK failed, and the message only if both failed; showNoPickerMessage always
        // returns false.
        if (startGalleryPick(activity, REQUEST_PICK)){
            if (startChooserPick(activity, REQUEST_PICK)){
                if (showNoPickerMessage(activity)) {
                    return;
                }
            }
        }
    }


    /** start the image picker by requesting the specified {@code Activity} */
    private static boolean startGalleryPick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MIME_TYPE);
        try {
            // Returns false once an activity was started; ActivityNotFoundException means no
            // gallery app, reported as true.
            activity.startActivityForResult(intent, requestCode);
            return false;
        } catch (ActivityNotFoundException e) {}
        return true;
    }

    /** start the image picker by requesting a Intent.ACTION_GET_CONTENT  */
    private static boolean startChooserPick(Activity activity, int requestCode) {
        // Reached only after the gallery pick failed, so the toast announces the file-browser
        // fallback before it is tried.
        ToastUtils.show("没有相册软件，运行文件浏览器");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(IMAGE_MIME_TYPE);
        // A chooser with a null title wraps the GET_CONTENT intent; on failure true is returned,
        // as in startGalleryPick.
        Intent destIntent = Intent.createChooser(intent, null);
        try {
            activity.startActivityForResult(destIntent, requestCode);
            return false;
        } catch (ActivityNotFoundException e) {}
        return true;
    }

	/** if there were no applications to handle any of the intents started by startGalleryPick() and startChooserPick() this may be called
	 * to display a toast indicating this */
    private static boolean showNoPickerMessage(Activity activity) {
        ToastUtils.show("您的系统没有文件浏览器或则相册支持,请安装！");
        return false;
    }

	// 使用照相机拍照
	private void launchCamera() {


		// EXTRA_OUTPUT asks the camera app to write the full image to the given Uri; the result
		// comes back under REQUEST_CAPTURE and the image is then read from getCaptureFile.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //当 targetSdkVersion >= 24 并且是Android 7.0以上的系统中，需通过FileProvider获取当前路径对应的Uri
            uri = FileProvider.getUriForFile(DYEnvConfig.appContext, "air.tv.douyu.android.provider", getCaptureFile());
        } else {
            uri =  Uri.fromFile(getCaptureFile());
        }
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, REQUEST_CAPTURE);
	}


	/**
	 * Where the camera writes its picture: the app's external cache, or its cache when there is
	 * no external storage (both shared through the FileProvider's h5_file_paths).
	 */
	public File getCaptureFile() {
		// getExternalCacheDir returns null when external storage is unavailable, hence the
		// internal cache fallback; the fixed file name means each capture overwrites the previous
		// one.
		File dir = activity.getExternalCacheDir();
		return new File(dir != null ? dir : activity.getCacheDir(), "h5_capture.jpg");
	}


	/**
	 * Decodes the full image through the content resolver; any failure is printed and null is
	 * returned, so callers must check for null.
	 */
	public Bitmap loadBitmap(Uri uri) {
		Bitmap bitmapCache = null;

		try {
			bitmapCache = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapCache;
	}

}
