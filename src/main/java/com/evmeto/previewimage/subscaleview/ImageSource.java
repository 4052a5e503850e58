package com.evmeto.previewimage.subscaleview;

import android.net.Uri;

import java.io.File;

/**
 * Where SubsamplingScaleImageView reads its image from: a file path or a uri.
 */
public final class ImageSource {

    private final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    /**
     * A plain path is taken as a file.
     */
    public static ImageSource uri(String uri) {
        if (uri.startsWith("/")) {
            return new ImageSource(Uri.fromFile(new File(uri)));
        }
        return new ImageSource(Uri.parse(uri));
    }

    public Uri getUri() {
        return uri;
    }
}
