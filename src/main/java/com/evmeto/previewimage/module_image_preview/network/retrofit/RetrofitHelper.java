/*
 * Builds Retrofit clients and an APIHelper service for the image preview module, all against one
 * base URL. Each method derives that URL the same way and hands it to a different BaseRetrofit
 * factory: plain, base, or progress-reporting with a caller's callback.
 */
package com.evmeto.previewimage.module_image_preview.network.retrofit;

import com.evmeto.previewimage.module_image_preview.ImagePreviewConst;
import com.evmeto.previewimage.module_image_preview.network.APIHelper;
import com.evmeto.ybnet.BaseRetrofit;
import com.evmeto.ybnet.ProgressCallback;

import retrofit2.Retrofit;

public class RetrofitHelper {

    public static Retrofit createRetrofit() {
        // The scheme is https when ImagePreviewConst.enabled is set and http otherwise; the
        // trailing slash matters because Retrofit rejects base URLs that don't end in one.
        String baseUrl = (ImagePreviewConst.enabled ? "https://" : "http://") + ImagePreviewConst.DYURL.host + "/";
        return BaseRetrofit.createRetrofit(baseUrl);
    }

    public static Retrofit createBaseRetrofit() {
        String baseUrl = (ImagePreviewConst.enabled ? "https://" : "http://") + ImagePreviewConst.DYURL.host + "/";
        return BaseRetrofit.createBaseRetrofit(baseUrl);
    }

    /**
     * apihelper with callback
     */
    public static <T> APIHelper createApiHelper(ProgressCallback<T> callback) {
        String baseUrl = (ImagePreviewConst.enabled ? "https://" : "http://") + ImagePreviewConst.DYURL.host + "/";
        // The progress Retrofit is built with the given callback, and the APIHelper proxy created
        // from it carries that callback into its calls.
        return BaseRetrofit.createProgressRetrofit(baseUrl, callback).create(APIHelper.class);
    }

}
