package com.evmeto.previewimage.luban;

import java.io.File;

/**
 * Events of a Luban run, on the main thread: start once, then one success per image in the
 * order given, or an error.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
