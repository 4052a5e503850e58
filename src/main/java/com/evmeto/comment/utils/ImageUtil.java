/*
 * Image helpers: limits for image size and count, the temp directory and its cleanup, GIF
 * detection by path, a bitmap recycling routine, and GradientDrawable backgrounds built from color
 * strings with dp-based radii and strokes.
 */
package com.evmeto.comment.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.evmeto.ybutil.YbScreenUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageUtil {


    /**
     * In bytes: 5 * 1024 * 1024 = 5,242,880.
     */
    public final static int MAX_IMAGE_SIZE = 5 * 1024 * 1024;

    public final static String TEMP_DIR = Environment.getExternalStorageDirectory() + "/douyu/yuba/temp/";

    public final static int MAX_IMAGE_COUNT = 5;


    /**
     * Asks the media scanner to rescan the path so the system media index reflects the deletion.
     */
    private static void notifyMediaScanner(Context context, File file) {
        Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        context.sendBroadcast(intentBc);
    }

    public static boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            // Case-insensitive suffix check: "x.GIF" counts, and so does any path that ends in
            // "gif".
            return path.toLowerCase().endsWith("gif");
        }
    }

    private static Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Recycles each non-null bitmap not yet recycled, requests a garbage collection, then empties
     * the map.
     */
    public static void recycleBitmaps() {

        if (bitmapCache.size() > 0) {
            for (Bitmap b : bitmapCache.values()) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }

            }
        }
        Runtime.getRuntime().gc();
        bitmapCache.clear();

    }

    /**
     * Deletes only the files directly in the directory, then the directory; File.delete fails on a
     * non-empty subdirectory, and in that case the directory itself stays.
     */
    public static void clearTempDir(Context context) {
        //清除拍照或剪切的图片
        String path = Environment.getExternalStorageDirectory() + "/douyu/yuba/temp/";
        File pick_crop_cache = new File(path);
        if (pick_crop_cache.exists()) {
            if (pick_crop_cache.isDirectory()) {
                File[] files = pick_crop_cache.listFiles();
                if (files != null) {
                    for (File file1 : files) {
                        file1.delete();
                    }
                }
            }
            pick_crop_cache.delete();
            notifyMediaScanner(context, pick_crop_cache);
        }
    }

    public static GradientDrawable createCornerDrawable(String bgcolor, float round) {
        // A width of 0 skips the stroke, so the empty border color is never parsed.
        return createStrokeDrawable(bgcolor, "", 0, round);
    }

    public static GradientDrawable createCornerRadiiDrawable(String bgcolor, float[] radiis) {
        GradientDrawable drawable = new GradientDrawable();
        // Pixels per dp: with density 3, a radius of 4 becomes 12 px.
        int px = YbScreenUtil.dp2px(Float.valueOf(1.0f));
        drawable.setColor(Color.parseColor(bgcolor));
        // This is the caller's array, so its values are scaled in place; passing the same array
        // twice scales it twice.
        float[] radiis_px = radiis;
        for (int i = 0; i < radiis_px.length; i++) {
            radiis_px[i] = radiis_px[i] * px;
        }

        // GradientDrawable expects eight values, one x and y pair for each of the four corners.
        drawable.setCornerRadii(radiis_px);
        return drawable;
    }

    public static GradientDrawable createStrokeDrawable(String bgcolor, String bdcolor, float bdwidth, float round) {
        GradientDrawable drawable = new GradientDrawable();
        int px = YbScreenUtil.dp2px(Float.valueOf(1.0f));
        // Color.parseColor throws IllegalArgumentException on an unrecognized color string.
        drawable.setColor(Color.parseColor(bgcolor));
        // The stroke width is given in dp and converted; the border color is parsed only when the
        // width is non-zero.
        if (bdwidth != 0) {
            drawable.setStroke(YbScreenUtil.dp2px(Float.valueOf(bdwidth)), Color.parseColor(bdcolor));
        }
        drawable.setCornerRadius(px * round);
        return drawable;
    }


}
