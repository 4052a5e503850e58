/*
 * Static helpers for an image viewer: string checks on image urls, a pixel size read from the file
 * name, QR text read from a bitmap with ZXing, a streamed file copy, and a fit-to-width start
 * scale read from a file's bounds without decoding its pixels. No method keeps state between
 * calls; the save folder path is the only shared value.
 */
package com.evmeto.previewimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers of the image viewer: GIF and OSS checks, sizes, QR decoding, the save folder.
 */
public class PreviewImageUtil {

    /**
     * A "tribe" folder inside the shared Pictures directory, computed once when the class loads.
     */
    public static final String TRIBE_SAVE_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/tribe";

    public static boolean containsGifExtension(String url) {
        // Matches ".gif" anywhere in the lowercased url, query included, so "a.jpg?src=b.gif" also
        // counts.
        return !TextUtils.isEmpty(url) && url.toLowerCase().contains(".gif");
    }

    /**
     * An OSS url already turned into WebP, e.g. "a.gif?x-oss-process=image/format,webp".
     */
    public static boolean isWebpOssImage(String url) {
        return !TextUtils.isEmpty(url) && url.contains("x-oss-process") && url.contains("webp");
    }

    /**
     * The ".WxH" part of the file name, e.g. "abc.300x200.jpg" gives {300, 200}; {0, 0} without one.
     */
    public static int[] parseImageSize(String url) {
        int[] size = new int[]{0, 0};
        if (TextUtils.isEmpty(url)) {
            return size;
        }
        String name = url;
        // The query is cut first, so "abc.300x200.jpg?w=1" still ends in a file name the pattern
        // can match.
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // Only the last path segment is searched, so a folder name like "x.1x1.y" is ignored.
        name = name.substring(name.lastIndexOf('/') + 1);
        // The first match wins: "abc.300x200.jpg" gives the groups "300" and "200"; dots are
        // required on both sides, so "abc_300x200.jpg" gives {0, 0}.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\.(\\d+)x(\\d+)\\.").matcher(name);
        if (matcher.find()) {
            try {
                size[0] = Integer.parseInt(matcher.group(1));
                size[1] = Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException e) {
                // Digits too long for an int, such as "99999999999", land here and the size falls
                // back to {0, 0}.
                size[0] = 0;
                size[1] = 0;
            }
        }
        return size;
    }

    /**
     * The text of a QR code in the bitmap, or null when there is none.
     */
    public static String decodeQrCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, width times height, which is the layout RGBLuminanceSource
        // reads.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (Exception e) {
            // ZXing reports "no code found" and unreadable codes by throwing, and both map to null
            // here.
            return null;
        }
    }

    public static boolean copyFile(String src, String dst) {
        File target = new File(dst);
        File parent = target.getParentFile();
        // Missing parent folders of dst are created first; the copy gives false when that fails.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream replaces any file already at dst.
            out = new FileOutputStream(target);
            // The copy goes in 8 KB chunks, so a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            // Any failure to open, read or write gives false.
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The start scale that fits the image's width to the view (or screen) width, so a long image
     * opens readable at its top.
     */
    public static float getScaleForFile(String path, View view) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Before layout the view width is 0, so the screen width stands in.
        int viewWidth = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        if (options.outWidth <= 0) {
            // A file that cannot be decoded leaves outWidth at or below 0, and the scale stays 1.
            return 1f;
        }
        // For example, a 540 px wide image in a 1080 px view gives 2.0, and a 2160 px wide one
        // gives 0.5.
        return viewWidth / (float) options.outWidth;
    }
}
