/*
 * Static endpoint settings; the fixed base URL also serves as the Referer header and as the
 * empty-path fallback in the Glide loader.
 */
package com.evmeto.previewimage.module_image_preview;

public class ImagePreviewConst {

    public static final String baseUrl = "https://api.example";
    public static String webHost = "m.example";
    public static boolean enabled = true;

    public static class DYURL{
        public static String host = "api.example";
        public static String version = "4.0";
    }



}
