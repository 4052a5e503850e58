/*
 * Chooses how a preview image reaches a BigImageView. GIF-style URLs and local file URIs go
 * straight to the view's GIF setter, and everything else runs a cache-first chain. loadFromCache
 * checks the shared ImageLruCacheManager for the full image, first as a file and then as a bitmap.
 * On a miss, loadThumbnail shows any cached thumbnail and then always starts loadFromNetwork.
 * Cache keys are the strings returned by UriConvertModule.convert, which are also the download
 * URLs. Only non-GIF downloads are written back to the file cache.
 */
package com.evmeto.previewimage.module_image_preview.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evmeto.lib.image.loader.glide.GlideApp;
import com.evmeto.previewimage.PreviewImageUtil;
import com.evmeto.previewimage.module_image_preview.ImagePreviewConst;
import com.evmeto.previewimage.subscaleview.BigImageView;
import com.evmeto.tribe.lib.util.OssImageUtils;

import java.io.File;

public class GlideImageLoaderStrategy implements BaseImageLoaderStrategy {

    @Override
    public void load(Context context, String originUri, String uri, int width, int height, BigImageView imageView, OnRequestListener listener) {
        // Branch order matters: a GIF-extension URL that PreviewImageUtil also flags as an OSS
        // webp image is passed unchanged, while other http GIF URLs in the third branch are first
        // rewritten by OssImageUtils.addOssWebp360.
        if (PreviewImageUtil.containsGifExtension(originUri) && PreviewImageUtil.isWebpOssImage(originUri)) {
            imageView.setGifImageUrl(originUri);
        } else if (originUri.startsWith("file://")) {
            imageView.setGifImageUrl(originUri);
        } else if (originUri.startsWith("http") && PreviewImageUtil.containsGifExtension(originUri)) {
            imageView.setGifImageUrl(OssImageUtils.addOssWebp360(originUri));
        } else {
            // Any remaining URI, including non-GIF http URLs and other schemes, takes the
            // cache-then-network path.
            loadFromCache(context, originUri, uri, width, height, imageView, listener);
        }
    }

    private void loadFromCache(Context context, String originUri, String uri, int width, int height, BigImageView imageView, OnRequestListener listener) {
        // Plain substring check, so ".gif" anywhere in the URI, even in a query string, counts.
        // For such URIs a cached bitmap is ignored, though a cached file is still used.
        boolean isGif = originUri.contains(".gif");
        String imagePath = UriConvertModule.getInstance().convert(originUri, width, height, false);
        File originImageFile = ImageLruCacheManager.getInstance().getFile(imagePath);
        if (originImageFile != null) {
            Log.d("Glide缓存", "存在目标缓存file");
            imageView.setImageFile(originImageFile, false);
        } else {
            Bitmap originImageBitmap = ImageLruCacheManager.getInstance().getBitmap(imagePath);
            if (originImageBitmap != null && !isGif) {
                Log.d("Glide缓存", "存在目标缓存bitmap");
                imageView.setImageBitmap(originImageBitmap);
            } else {
                loadThumbnail(context, originUri, uri, width, height, imageView, listener);
            }
        }
    }

    /**
     * 缩略图存在缓存，不去重复请求
     */
    private void loadThumbnail(Context context, String originUri, String thumbnailUri, int width, int height, BigImageView imageView, OnRequestListener listener) {
        // The thumbnail is looked up under its own converted key. A hit only shows a placeholder,
        // and the full-image download below runs regardless.
        String imagePath = UriConvertModule.getInstance().convert(thumbnailUri, width, height, false);
        File thumbnailImageFile = ImageLruCacheManager.getInstance().getFile(imagePath);
        if (thumbnailImageFile != null) {
            Log.d("Glide缓存", "存在缩略图缓存file");
            imageView.setImageFile(thumbnailImageFile, false);
        } else {
            Bitmap thumbnailImageBitmap = ImageLruCacheManager.getInstance().getBitmap(imagePath);
            if (thumbnailImageBitmap != null) {
                Log.d("Glide缓存", "存在缩略图缓存bitmap");
                imageView.setImageBitmap(thumbnailImageBitmap);
            }
        }
        //  加载原图
        loadFromNetwork(context, originUri, width, height, imageView, listener);
    }

    /**
     * Downloads the full image as a File through Glide and shows it. The listener gets onLoadStart
     * before the request, then onLoadFailed or onLoadSuccess from the target callbacks.
     */
    private void loadFromNetwork(Context context, String originUri, int width, int height, BigImageView imageView, OnRequestListener listener) {
        Log.d("Glide缓存", "网络上下载原图：" + originUri);
        listener.onLoadStart();
        // Recomputed because the callback needs it: GIF downloads are displayed but not cached, so
        // later opens fetch them again.
        boolean isGif = originUri.contains(".gif");
        // The same converted string is both the request URL and the cache key, so loadFromCache
        // finds this download on the next open.
        String imagePath = UriConvertModule.getInstance().convert(originUri, width, height, false);
        GlideUrl url = buildGlideUrl(imagePath);
        GlideApp.with(context)
                .download(url)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable drawable) {
                        super.onLoadFailed(drawable);
                        listener.onLoadFailed();
                    }

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        // Success is reported before the view is updated and before the file is
                        // cached.
                        listener.onLoadSuccess();
                        imageView.setImageFile(resource, false);
                        if (!isGif) {
                            ImageLruCacheManager.getInstance().putFile(imagePath, resource);
                        }
                    }
                });
    }

    @NonNull
    private GlideUrl buildGlideUrl(String imagePath) {
        String originUri;
        if (TextUtils.isEmpty(imagePath)) {
            originUri = ImagePreviewConst.baseUrl;
        } else {
            originUri = imagePath;
        }
        GlideUrl url = new GlideUrl(originUri, new LazyHeaders.Builder()
                .addHeader("Referer", ImagePreviewConst.baseUrl)
                .build());
        return url;
    }

}
