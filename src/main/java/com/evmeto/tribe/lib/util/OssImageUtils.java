/*
 * Appends OSS image-processing query strings to image URLs so that the server returns a resized
 * copy: a JPEG bounded to 360 or 1080 pixels at a set quality, or a 360 pixel WebP. Each method
 * returns its input unchanged when the input is empty, does not begin with https, or already
 * carries an x-oss-process parameter.
 */
package com.evmeto.tribe.lib.util;

import android.text.TextUtils;

public class OssImageUtils {

    /**
     * OSS图片截取360*360
     */
    public static String addOssThumbnail360(String imageUrl) {
        // Both prefix checks must pass, so only https URLs are rewritten, and the x-oss-process
        // check keeps the parameter from being added twice.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http") && imageUrl.startsWith("https") && !imageUrl.contains("x-oss-process")) {

            imageUrl = imageUrl + "?x-oss-process=image/resize,m_mfit,h_360,w_360/format,jpg/quality,Q_70";
        }
        return imageUrl;
    }

    /**
     * OSS图片截取1080*1080
     */
    public static String addOssThumbnail1080(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http") && imageUrl.startsWith("https") && !imageUrl.contains("x-oss-process")) {

            imageUrl = imageUrl + "?x-oss-process=image/resize,m_mfit,h_1080,w_1080/format,jpg/quality,Q_90";
        }
        return imageUrl;
    }

    /**
     * OSS图片截取360*360，转为webp
     */
    public static String addOssWebp360(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http") && imageUrl.startsWith("https") && !imageUrl.contains("x-oss-process")) {
            imageUrl = imageUrl + "?x-oss-process=image/resize,m_mfit,h_360,w_360/format,webp";
        }
        return imageUrl;
    }
}
