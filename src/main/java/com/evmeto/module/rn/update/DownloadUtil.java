/*
 * Builds a cold Observable that, on subscribe, runs on the io scheduler: it makes the bundle
 * folder, streams the HTTP body into a .part file, checks the byte count, renames the part file to
 * the bundle name and only then writes the config JSON. It emits the bundle once on success; any
 * exception ends the stream with an error, and a failure before the rename leaves the installed
 * bundle file untouched.
 */
package com.evmeto.module.rn.update;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.evmeto.sdk.net.OkHttpClientProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Downloads a bundle file from its remote config's url with the net SDK's client, then writes the
 * config beside it as <appCode>.config.json, so the files stay installed and up to date together.
 */
public class DownloadUtil {

    /**
     * Every bundle shares the one rn folder; the bundle argument does not change the result.
     */
    public static String getPackageDir(Context context, DYBundle bundle) {
        return DYRnFileUtils.getBundleDir(context);
    }

    public static Observable<DYBundle> download(final Context context, final DYBundleInfo info, final String dotID) {
        return Observable.fromCallable(new Callable<DYBundle>() {
            @Override
            public DYBundle call() throws Exception {
                // remoteConfig must be set: its url is fetched and its fileSize, when above 0, is
                // checked.
                RnPackageConfig config = info.remoteConfig;
                File dir = new File(getPackageDir(context, info.bundle));
                // two bundles may download at once: the folder counts once either made it
                if (!dir.mkdirs() && !dir.isDirectory()) {
                    throw new IOException("cannot create " + dir);
                }
                // Bytes go to a temporary name first, so a half-written file never carries the
                // bundle's name.
                File part = new File(dir, info.bundle.getBundleFileName() + ".part");
                // String.valueOf turns a null dotID into the header value "null" rather than
                // failing.
                Request request = new Request.Builder().url(config.url).header("dotID", String.valueOf(dotID)).build();
                // execute blocks until the response headers arrive, which is why the work runs on
                // the io scheduler.
                Response response = OkHttpClientProvider.instance.getClient().newCall(request).execute();
                try {
                    // Any non-2xx status, for example 404, ends the download before a file is
                    // written.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + config.url);
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        long size = 0;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            // A long counter, so files past 2 GB do not overflow the total.
                            size += n;
                        }
                        // a size from the update service is the one expected: a short or longer
                        // file is not installed
                        if (config.fileSize > 0 && size != config.fileSize) {
                            // For example, fileSize 1000 with 998 bytes received fails here and
                            // the .part file is not renamed.
                            throw new IOException("got " + size + " of " + config.fileSize + " bytes from " + config.url);
                        }
                        // Stores the real count, so a config listed with fileSize 0 is saved with
                        // the downloaded size.
                        config.fileSize = size;
                    } finally {
                        out.close();
                    }
                } finally {
                    // Closing the response frees the connection even when copying or the size
                    // check throws.
                    response.close();
                }
                File bundleFile = new File(dir, info.bundle.getBundleFileName());
                // renameTo reports failure by returning false instead of throwing, so the result
                // is checked; on failure the .part file stays.
                if (!part.renameTo(bundleFile)) {
                    throw new IOException("cannot move " + part + " to " + bundleFile);
                }
                // Written after the rename, so an error here leaves the new bundle file beside the
                // previous config.
                OutputStream configOut = new FileOutputStream(new File(dir, info.bundle.getConfigFileName()));
                try {
                    // fastjson writes the config's public fields, including the fileSize set
                    // above.
                    configOut.write(JSON.toJSONString(config).getBytes("UTF-8"));
                } finally {
                    configOut.close();
                }
                return info.bundle;
            }
        }).subscribeOn(Schedulers.io());
    }
}
