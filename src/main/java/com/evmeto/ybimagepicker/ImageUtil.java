/*
 * Static, stateless helpers for images and screens: file-size text, status-bar, screen and
 * grid-column measurements, storage and camera availability checks, a GIF suffix test, and
 * EXIF-based rotation. getExifRotation turns a file's orientation tag into degrees that
 * rotateBitmap can apply. getStatusBarHeight is also used by YbStatusBarImmerse to size its tint
 * view. The Android-facing methods need a live Context or Activity.
 */
package com.evmeto.ybimagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;

public class ImageUtil {
  public static final int MAX_IMAGE_COUNT = 5;
  /**
   * 5 * 1024 * 1024 = 5,242,880 bytes.
   */
  public static final int MAX_IMAGE_SIZE_BYTES = 1024*1024*5;

  private static final long BYTES_PER_BYTE = 1L;
  private static final long BYTES_PER_KB = 1024L;
  private static final long BYTES_PER_MB = 1024L*1024L;
  private static final long BYTES_PER_GB = 1024L*1024L*1024L;

  /**
   * Picks the largest unit the size reaches, divides by it and formats to one decimal, e.g. 1536
   * is below 1 MB, so 1536 / 1024 gives "1.5KB"; a negative size returns a warning text instead,
   * and a null Long throws on unboxing. String.format uses the default locale, so the decimal mark
   * may be a comma.
   */
  public static String formatFileSize(Long size) {
    if (size < 0) {
      return "shouldn't be less than zero!";
    } else if (size < BYTES_PER_KB) {
      return String.format("%.1fB", size.doubleValue() / BYTES_PER_BYTE);
    } else if (size < BYTES_PER_MB) {
      return String.format("%.1fKB", size.doubleValue() / BYTES_PER_KB);
    } else if (size < BYTES_PER_GB) {
      return String.format("%.1fMB", size.doubleValue() / BYTES_PER_MB);
    } else {
      return String.format("%.1fGB", size.doubleValue() / BYTES_PER_GB);
    }
  }

  public static int getStatusBarHeight(Context context) {
    Resources resources = context.getResources();
    // Looks up the platform's own status_bar_height dimension by name; an identifier of 0 means it
    // was not found, so the method returns 0 pixels.
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      return resources.getDimensionPixelSize(resourceId);
    }
    return 0;
  }

  public static boolean isSdCardMounted() {
    // Only the fully mounted state counts; read-only or absent storage returns false.
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * Uses about one column per inch of screen width (widthPixels / densityDpi, integer division),
   * at least 3, with 2dp gaps between columns. Example: 1080 px at 480 dpi and density 3 gives 2,
   * raised to 3 columns, a 6 px gap and a width of (1080 - 12) / 3 = 356.
   */
  public static int calculateColumnWidth(Activity activity) {
    final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    final int columnSpace =
        (int) (2 * activity.getResources().getDisplayMetrics().density);
    final int densityDpi=activity.getResources().getDisplayMetrics().densityDpi;
    // 屏幕宽度与真实样式的比较值
    int columnNumber = screenWidth / densityDpi;
    if (columnNumber < 3) {
      // 至少3列
      columnNumber = 3;
    }
    // 控制列数以后计算出来的真正单个item的宽度
    final int columnWidth = (screenWidth - columnSpace * (columnNumber - 1)) / columnNumber;
    return columnWidth;
  }

  public static boolean isCameraAvailable() {
    boolean canUseCamera = false;
    Camera camera = null;
    try {
      // Opens the default camera and writes its parameters back; any exception, including the one
      // from a null camera when no back camera exists, leaves false.
      camera = Camera.open();
      Camera.Parameters parameters = camera.getParameters();
      camera.setParameters(parameters);
      canUseCamera = true;
    } catch (Exception ignored) {

    }
    // Releases whenever open succeeded, whether or not the parameter step failed, so the camera is
    // not left held.
    if (camera != null) {
      try {
        camera.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return canUseCamera;
  }

  /**
   * 判断图片是否是gif类型
   */
  public static boolean isGifFile(final String path) {
    // Matches only the suffix, case-insensitively, so a path ending in "gif" without a dot also
    // counts; null or empty gives false.
    return !TextUtils.isEmpty(path)&&path.toLowerCase().endsWith("gif");
  }

  /**
   * Builds a new filtered bitmap rotated by the given degrees and leaves the source as it is; if
   * createBitmap throws an Exception, or the input is null, null is returned.
   */
  public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
    Bitmap rotaBitmap = null;
    try {
      Matrix matrix = new Matrix();
      matrix.postRotate((float) rotateDegree);
      rotaBitmap =
              Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return rotaBitmap;
  }

  public static int getExifRotation(String path) {
    int rotation = 0;
    try {
      ExifInterface exif = new ExifInterface(path);
      // A missing tag reads as 1 and, like every other unlisted value, yields 0; an IOException
      // also leaves 0, so the result is always 0, 90, 180 or 270.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
      switch(orientation) {
        case 6:
          rotation = 90;
          break;
        case 8:
          rotation = 270;
          break;
        case 3:
          rotation = 180;
          break;
        case 0:
        default:
          rotation = 0;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return rotation;
  }

  /**
   * 获取屏幕宽度，比getWidth()精确
   */
  public static int getScreenWidth(Context context) {
    DisplayMetrics displayMetrics2 = getDisplayMetrics2(context);
    int widthPixels = displayMetrics2.widthPixels;
    return widthPixels;
  }

  /**
   * 获取屏幕高度，比getHeight()精确
   */
  public static int getScreenHeight(Context context) {
    DisplayMetrics displayMetrics2 = getDisplayMetrics2(context);
    int heightPixels = displayMetrics2.heightPixels;
    return heightPixels;
  }

  /**
   * Fills a fresh DisplayMetrics from the default display through WindowManager rather than from
   * resources, on every call to getScreenWidth or getScreenHeight.
   */
  private static DisplayMetrics getDisplayMetrics2(Context context) {
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager systemService =
            (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = systemService.getDefaultDisplay();
    display.getMetrics(dm);
    return dm;
  }
}
