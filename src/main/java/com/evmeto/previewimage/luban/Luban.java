/*
 * Compresses a list of image paths one by one on a new background thread and reports each result
 * through OnCompressListener, posting every callback to a main-looper Handler so the callbacks
 * arrive on the main thread in posting order. Each non-GIF file gets a bounds pass, then a decode
 * with the sample size from computeSize, and is written as a new JPEG; the first failure stops the
 * run. The worker reads paths, targetDir, quality and listener while it runs, so the setters
 * belong before launch.
 */
package com.evmeto.previewimage.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's copy of Luban: shrinks photos close to what WeChat sends (sample size from the
 * short/long side ratio) and writes them as JPEG at the chosen quality into the target folder.
 * GIFs are passed through as they are, to keep the animation.
 */
public class Luban {

    private final Context context;
    /**
     * load appends, so several load calls add up, and files are processed in list order.
     */
    private final List<String> paths = new ArrayList<>();
    private String targetDir;
    /**
     * The JPEG quality, from 0 to 100, passed to Bitmap.compress; it is 60 unless setQuality is
     * called.
     */
    private int quality = 60;
    private OnCompressListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(List<String> list) {
        paths.addAll(list);
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Compresses every image on a worker thread.
     */
    public void launch() {
        // onStart is posted before the thread starts, so it reaches the listener before any
        // onSuccess or onError.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        // The index i keeps output names distinct within one run, even when two
                        // files finish in the same millisecond.
                        final File file = compress(paths.get(i), i);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(file);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onError(e);
                                }
                            }
                        });
                        // After an error the remaining paths are skipped, so the listener sees
                        // successes for the earlier images and then a single onError.
                        return;
                    }
                }
            }
        }).start();
    }

    private File compress(String path, int index) throws Exception {
        File source = new File(path);
        // A GIF comes back as the source file itself, not copied into the target folder; only the
        // ".gif" suffix is checked, in any case.
        if (path.toLowerCase().endsWith(".gif")) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds pass that cannot read the file leaves the sizes at or below 0.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("not an image: " + path);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSize(options.outWidth, options.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Without setTargetDir, output goes to the app's cache folder.
        File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
        dir.mkdirs();
        File target = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
            // The bitmap is freed right after writing, even when compress throws.
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Luban's sample size: the short side is brought to about 1280 px, long panoramas less.
     */
    private int computeSize(int width, int height) {
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        // Odd sides are rounded up to even, so 3001 becomes 3002.
        shortSide = shortSide % 2 == 1 ? shortSide + 1 : shortSide;
        longSide = longSide % 2 == 1 ? longSide + 1 : longSide;
        // The short side over the long side, so the ratio lies in (0, 1].
        float scale = (float) shortSide / longSide;
        // Ratios above 0.5625 (9:16) are banded by long side: for 4000x3000 the ratio is 0.75 and
        // the long side 4000 is under 4990, which gives 2.
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide < 4990) {
                return 2;
            } else if (longSide < 10240) {
                return 4;
            } else {
                // For example, a long side of 12000 gives 12000 / 1280 = 9.
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            // For 1080x1920 the ratio is exactly 0.5625, which gives 1920 / 1280 = 1; the zero
            // check keeps the result at least 1.
            return longSide / 1280 == 0 ? 1 : longSide / 1280;
        } else {
            // Narrow images divide the long side by 1280 / scale and round up: 1000x3000 has a
            // ratio of 0.333 and gives ceil(3000 / 3840) = 1.
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }
}
