/*
 * Turns an image address into a processed image URL. toString normalizes the address and swaps in
 * fixed placeholder images for addresses marked forbidden or under review. Any other address gets
 * image processing parameters built from a ResizeConfig. normalizeUrl has to run before
 * buildParams, because it fills sourceUrl and the parsed and fallback sizes that buildParams
 * reads.
 */
package com.evmeto.previewimage.oss;

import android.net.Uri;
import android.text.TextUtils;

public class YbOssImageUri {

    private static final String PROCESS_PREFIX = "x-oss-process=image";

    private static final String LEGACY_HOST = "legacy-images.example/data";
    private static final String NEW_HOST = "images.example/bj";
    private ImageConfig config;
    private String sourceUrl;
    private static final String FORBID_IMAGE_URL = "https://images.example/bj/admin/forbidden.jpg";
    private static final String REVIEW_IMAGE_URL = "https://images.example/bj/admin/review.jpg";

    /**
     * parsedWidth and parsedHeight are set only when the address carries a size whose two parts
     * are both nonzero.
     */
    private int parsedWidth = 0;
    private int parsedHeight = 0;
    private int fallbackWidth = 0;
    private int fallbackHeight = 0;

    public YbOssImageUri(ImageConfig config) {
        this.config = config;

    }

    @Override
    public String toString() {
        String processedUrl;
        // Any exception, for example a non-numeric size part in normalizeUrl, makes this return
        // the raw address unchanged.
        try {
            sourceUrl = normalizeUrl(config.uri);
            // A null or empty address is returned as normalized, with no parameters.
            if (TextUtils.isEmpty(sourceUrl)) {
                processedUrl = sourceUrl;
            } else if (sourceUrl.contains("_forb")) {
                processedUrl = FORBID_IMAGE_URL;
            } else if (sourceUrl.contains("_review")) {
                processedUrl = REVIEW_IMAGE_URL;
            } else {
                processedUrl = sourceUrl + getResizeSuffix();
            }
        } catch (Exception e) {
            return config.uri;
        }
        return processedUrl;
    }

    private String getResizeSuffix() {
        String suffix = "";
        // Only a ResizeConfig adds parameters; any other ImageConfig gets the bare normalized
        // address.
        if (config instanceof ResizeConfig) {
            suffix = buildParams(((ResizeConfig) config));
        }
        return suffix;
    }


    /**
     * Explicit config sizes win over parsed ones, and values outside 1 to 4095 are skipped. The
     * first accepted dimension opens a single /resize segment, and later ones only append ,h_ or
     * ,w_ to it. Example: height 300, width 0, fitMode 0 and an address sized 640x480 give
     * x-oss-process=image/resize,m_fill,h_300,w_640/format,webp.
     */
    public String buildParams(ResizeConfig resizeConfig) {
        int heightParam = resizeConfig.height > 0 ? resizeConfig.height : parsedHeight;
        int widthParam = resizeConfig.width > 0 ? resizeConfig.width : parsedWidth;
        int scaledWidthParam = resizeConfig.scaledWidth > 0 ? resizeConfig.scaledWidth : fallbackWidth;
        int scaledHeightParam = resizeConfig.scaledHeight > 0 ? resizeConfig.scaledHeight : fallbackHeight;
        StringBuilder builder = new StringBuilder(PROCESS_PREFIX);
        if (heightParam > 0 && heightParam < 4096) {
            builder.append(builder.toString().contains("resize") ? "" : String.format("/resize,%s", OssUtil.getFitMode(resizeConfig.fitMode)))
                    .append(",h_").append(heightParam);
        }
        if (widthParam > 0 && widthParam < 4096) {
            builder.append(builder.toString().contains("resize") ? "" : String.format("/resize,%s", OssUtil.getFitMode(resizeConfig.fitMode)))
                    .append(",w_").append(widthParam);
        }
        if (scaledWidthParam > 0 && scaledWidthParam < 4096) {
            // Scaled sizes open the segment with mode 1 only when nothing has opened it yet;
            // otherwise they join the already open segment.
            builder.append(builder.toString().contains("resize") ? "" : String.format("/resize,%s", OssUtil.getFitMode(1)))
                    .append(",w_").append(scaledWidthParam);
        }
        if (scaledHeightParam > 0 && scaledHeightParam < 4096) {
            builder.append(builder.toString().contains("resize") ? "" : String.format("/resize,%s", OssUtil.getFitMode(1)))
                    .append(",h_").append(scaledHeightParam);
        }
        if (resizeConfig.quality > 0) {
            builder.append("/quality,Q_").append(resizeConfig.quality);
        }

        // A .gif address keeps gif output unless it is a _static.gif, and everything else asks for
        // webp; this reads sourceUrl, which normalizeUrl sets first.
        if (sourceUrl.contains(".gif") && !sourceUrl.contains("_static.gif")) {
            builder.append(String.format("/format,%s", "gif"));
        } else {
            builder.append(String.format("/format,%s", "webp"));
        }

        return builder.toString();
    }

    /**
     * Removes a ".WxH" size part from the last path segment and keeps that size,
     * cuts the url before "i=" (or appends "?" if there is none) and maps the legacy host to the new one.
     */
    protected String normalizeUrl(String url) throws Exception {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String lastSegment = uri.getLastPathSegment();
        //extract size
        if (!TextUtils.isEmpty(lastSegment) && lastSegment.contains("x")) {
            // Parses a last segment like name.640x480.jpg: width lies between the first '.' and
            // the first 'x', and height between that 'x' and the last '.'. A segment with an 'x'
            // but no such digits throws NumberFormatException, which toString catches.
            int firstIndex = lastSegment.indexOf(".") + 1;
            int lastIndex = lastSegment.indexOf("x");
            String oldSize = lastSegment.substring(firstIndex, lastIndex);
            int width = Integer.parseInt(oldSize);
            firstIndex = lastSegment.indexOf("x") + 1;
            lastIndex = lastSegment.lastIndexOf(".");
            String oldSize2 = lastSegment.substring(firstIndex, lastIndex);
            int height = Integer.parseInt(oldSize2);
            // Rebuilds the '.WxH' text from the parsed ints and strips it from the whole url.
            url = url.replace("." + width + "x" + height, "");
            // A size like 640x0 keeps only fallbackWidth = 640, which buildParams applies as a
            // scaled width with its own resize mode.
            if (width == 0 || height == 0) {
                if (width > 0)
                    fallbackWidth = width;
                if (height > 0)
                    fallbackHeight = height;
            } else {
                parsedWidth = width;
                parsedHeight = height;
            }
        }
        // Drops everything from the first 'i=' on, or appends '?' if there is none, so parameters
        // can follow directly; for example a.jpg becomes a.jpg?.
        return (url.contains("i=") ? url.substring(0, url.indexOf("i=")) : url + "?").replace(LEGACY_HOST, NEW_HOST);
    }


    /**
     * Returns a ResizeConfig with no sizes set, so buildParams relies only on sizes parsed from
     * the address.
     */
    public static ImageConfig create(String url) {
        return new ResizeConfig(url);
    }


}
