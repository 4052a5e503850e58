/*
 * Fresco-backed implementation of DYImageLoader.Loader that also keeps a GlideImageLoader for
 * GIFs. initialize sets up the shared state the other methods depend on: the application context,
 * the config observer, a FrescoImageLoaderOption, the Glide helper and, once per process, the
 * Fresco pipeline with OkHttp networking and a size-limited disk cache under cacheDir/image_cache.
 * URL loads go through loadInto, which sends .gif URLs to Glide and everything else through a
 * Fresco controller with an optional blur postprocessor, reporting to both the caller's listener
 * and the observer. toUri turns asset and bare file paths into URIs Fresco accepts, and
 * getCacheSize walks the same cache directory on disk.
 */
package com.evmeto.lib.image.loader.fresco;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.DYImageOption;
import com.evmeto.lib.image.ImageConfig;
import com.evmeto.lib.image.loader.config.DYOkHttpNetworkFetcher;
import com.evmeto.lib.image.loader.fresco.blur.BlurPostprocessor;
import com.evmeto.lib.image.loader.fresco.config.BitmapMemoryCacheParamsSupplier;
import com.evmeto.lib.image.loader.glide.GlideImageLoader;
import com.evmeto.lib.image.monitor.ILoadObserver;
import com.evmeto.lib.image.view.DYImageView;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class FrescoImageLoader implements DYImageLoader.Loader {

    /**
     * Radius 0 means no blur: loadInto and loadBitmap add a BlurPostprocessor only for other
     * values.
     */
    private static final int defaultBlurRadius = 0;
    /**
     * Shared by the disk cache config and getCacheSize, which keeps both pointed at the same
     * directory.
     */
    private static final String cacheDirName = "image_cache";
    private static final String apiHost = "https://apiv2.cdn.example";

    private FrescoImageLoaderOption option;

    private Context appContext;

    private ILoadObserver observer;

    private GlideImageLoader glideLoader;

    /**
     * Static so a later initialize, even on a new instance, can unregister the previous callbacks
     * before adding its own, keeping them from stacking on the application context.
     */
    private static ComponentCallbacks componentCallbacks;

    @Override
    public void initialize(@NonNull Context context, @NonNull ImageConfig config) {

        // Holding the application context keeps a passed-in Activity from being retained.
        appContext = context.getApplicationContext();

        observer = config.getObserver();
        option = new FrescoImageLoaderOption();

        // Created up front because the disk cache below is rooted in this directory.
        if  (!appContext.getApplicationContext().getCacheDir().exists()) {
                appContext.getApplicationContext().getCacheDir().mkdirs();
        }

        // Fresco is configured only once per process; later calls reuse the existing pipeline, so
        // a new config's OkHttpClient and memory settings are not applied to it.
        if (!Fresco.hasBeenInitialized()) {
            // Caps the disk cache at 200 MiB, dropping to 100 MiB and 60 MiB when disk space is
            // low and very low; the main and small-image caches share this config.
            DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(appContext)
                    .setBaseDirectoryPath(appContext.getApplicationContext().getCacheDir()) // base path
                    .setBaseDirectoryName(cacheDirName) // cachedDirName
                    .setMaxCacheSize(200L * 1024 * 1024) // maxSize
                    .setMaxCacheSizeOnLowDiskSpace(100L * 1024 * 1024) // low disk space
                    .setMaxCacheSizeOnVeryLowDiskSpace(60L * 1024 * 1024) // very low disk space
                    .build();

            MemoryTrimmableRegistry trimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
            // When invoked, it clears memory caches only for trim types whose suggested ratio
            // equals that of the near-heap-limit case or either system-low-memory case; because
            // ratios are compared, any other type with an equal ratio clears them too.
            trimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
                @Override
                public void trim(MemoryTrimType trimType) {
                    final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();

                    if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() ==
                            suggestedTrimRatio
                            || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground
                            .getSuggestedTrimRatio() == suggestedTrimRatio
                            || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground
                            .getSuggestedTrimRatio() == suggestedTrimRatio) {
                        ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                    }
                }
            });

            // Fetches go over the config's OkHttpClient through DYOkHttpNetworkFetcher, and
            // decoding uses RGB_565, which takes 2 bytes per pixel against ARGB_8888's 4 but drops
            // alpha.
            ImagePipelineConfig frescoConfig = OkHttpImagePipelineConfigFactory
                    .newBuilder(appContext, config.getOkHttpClient())
                    .setNetworkFetcher(new DYOkHttpNetworkFetcher(config.getOkHttpClient()))
                    .setBitmapsConfig(Bitmap.Config.RGB_565)
                    .setMainDiskCacheConfig(diskCacheConfig)
                    .setSmallImageDiskCacheConfig(diskCacheConfig)
                    .setMemoryTrimmableRegistry(trimmableRegistry)
                    .setBitmapMemoryCacheParamsSupplier(new BitmapMemoryCacheParamsSupplier(appContext, config))
                    // Java heap buffers for fetched bytes: the default native chunks need libimagepipeline.so
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .build();
            Fresco.initialize(appContext, frescoConfig);
        }


        // Unlike Fresco, the Glide helper is rebuilt on every initialize; it serves GIF URLs and
        // loadGif.
        glideLoader = new GlideImageLoader();
        glideLoader.initialize(appContext, config);

        if (componentCallbacks != null) {
            appContext.unregisterComponentCallbacks(componentCallbacks);
        }
        componentCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                // A system low-memory signal clears only the memory caches; the disk cache is
                // kept.
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        };
        appContext.registerComponentCallbacks(componentCallbacks);

    }

    @Override
    public void initializeWithoutFresco(Context context, ImageConfig config) {
        // Skips Fresco setup and leaves observer as it was, so the Fresco-based methods rely on
        // the pipeline having been initialized elsewhere.
        appContext = context.getApplicationContext();
        option = new FrescoImageLoaderOption();
        glideLoader = new GlideImageLoader();
        glideLoader.initialize(appContext, config);
    }

    @Override
    public void cancelView(View view) {
    }

    @Override
    public void clearCache() {
        // Clears Fresco's memory and disk caches; the Glide helper's caches are not touched here.
        Fresco.getImagePipeline().clearCaches();
    }

    @Override
    public void load(DYImageOption options) {
        // Uses the option object created in initialize, so that must have run first.
        option.load(options);
    }

    @Override
    public void loadResource(Context context, DYImageView callImageView, @NonNull Integer resourcePath){

        Drawable drawable = context.getResources().getDrawable(resourcePath);
        if (drawable instanceof AnimationDrawable) {
            //当资源文件为宫格类型的动画帧时，需要另外的加载方式
            callImageView.setImageDrawable(null);
            // The current image is cleared, the frame animation is made the placeholder, and the
            // animation is then started explicitly.
            callImageView.setHierarchy(
                    new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(drawable)
                    .build());
            ((AnimationDrawable)drawable).start();
        } else if(drawable instanceof GradientDrawable || drawable instanceof StateListDrawable){
            callImageView.setHierarchy(
                    new GenericDraweeHierarchyBuilder(context.getResources())
                            .setPlaceholderImage(drawable)
                            .build());
        }else{
            Uri uri = Uri.parse("res://" + context.getPackageName() + "/" + resourcePath);
            callImageView.setImageURI(uri);
        }
    }

    @Override
    public void loadUrl(Context context, DYImageView callImageView, String photoUrl){
        // With a null listener, only the config observer reports the result.
        loadUrl(context, callImageView, photoUrl, null);
    }

    @Override
    public void loadUrl(Context context, DYImageView callImageView, String photoUrl, DYImageLoader.OnLoadListener listener){
        loadInto(context, callImageView, photoUrl, defaultBlurRadius, listener);
    }

    @Override
    public void loadUrlWithBlur(Context context, DYImageView callImageView, String photoUrl, int blurRadius){
        loadInto(context, callImageView, photoUrl, blurRadius, null);
    }

    private void loadInto(Context context, final DYImageView callImageView, final String photoUrl, int blurRadius, final DYImageLoader.OnLoadListener listener){
        // GIF detection is by URL suffix only; those URLs go to Glide with the same radius and
        // listener, bypassing the Fresco listener below.
        if (isGifUrl(photoUrl)) {
            // 加载gif
            glideLoader.loadImage(context, callImageView, photoUrl, blurRadius, listener);

        } else {
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            Uri uri = Uri.parse(toUri(photoUrl));
            // Reports to the caller's listener first and then to the config observer, on both
            // success and failure; the observer receives the view and the original photoUrl, not
            // the converted URI.
            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>(){

                @Override
                public void onFinalImageSet(
                        String id,
                        @Nullable ImageInfo imageInfo,
                        @Nullable Animatable anim) {
                    handleFinalImageSet(id, imageInfo, anim);
                }

                public void handleFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    if (listener != null)
                        listener.onSuccess();
                    if(observer != null){
                        observer.onSuccess(callImageView,photoUrl);
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    if (listener != null)
                        listener.onFailure();
                    if(observer != null){
                        // getMessage() can return null, so the observer may get a null reason.
                        observer.onFailure(callImageView,photoUrl,throwable.getMessage());
                    }
                }
            };

            builder.setControllerListener(controllerListener);
            // Both branches reuse the view's current controller through setOldController; only a
            // non-zero radius adds a BlurPostprocessor built with the application context.
            if (blurRadius == defaultBlurRadius) {
                builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).setRequestListener(new RequestLoggingListener()).build())
                        .setOldController(callImageView.getController());
            } else {
                builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).setRequestListener(new RequestLoggingListener()).setPostprocessor(new BlurPostprocessor(appContext, blurRadius)).build())
                        .setOldController(callImageView.getController());
            }
            // Animated images decoded by Fresco start playing as soon as they are set.
            builder.setAutoPlayAnimations(true);
            callImageView.setController(builder.build());
        }
    }

    @Override
    public void loadResource(Context context, ImageView imageView, @NonNull Integer resId){
        // Only GifImageView targets are supported: a null id clears the view, and any other
        // ImageView type throws IllegalArgumentException.
        if (imageView instanceof GifImageView) {
            if (resId != null) {
                ((GifImageView) imageView).setImageResource(resId);
            } else {
                imageView.setImageDrawable(null);
            }
        } else {
            throw new IllegalArgumentException("ImageView's type must be pl.droidsonroids.gif.GifImageView this stage!");
        }
    }

    @Override
    public void loadUrl(Context context, ImageView imageView, String url){
        // A plain ImageView is rejected with IllegalArgumentException; a DYImageView is routed to
        // the URL load that takes no listener.
        if(imageView instanceof DYImageView){
            loadUrl(context, (DYImageView) imageView, url);
        } else {
            throw new IllegalArgumentException("ImageView's type must be DYImageView this stage!");
        }
    }

    @Override
    public void loadGif(Context context, DYImageView imageView, String photoUrl) {
        // GIF loading here is handled entirely by Glide, bypassing Fresco.
        glideLoader.loadGif(context, imageView, photoUrl);
    }

    @Override
    public void loadBitmap(Context context, String imgUrl, DYImageLoader.OnBitmapListener listener) {
        loadBitmap(context, imgUrl, defaultBlurRadius, listener);
    }

    /**
     * @param context 上下文
     * @param imgUrl 图片路径
     * @param blurRadius 模糊半径，0则不模糊
     * @param listener 加载回调
     */
    @Override
    public synchronized void loadBitmap(Context context, String imgUrl, int blurRadius, DYImageLoader.OnBitmapListener listener) {
        // The method is synchronized on this loader, but the lock only covers building and
        // submitting the request; callbacks run later.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(toUri(imgUrl))).setProgressiveRenderingEnabled(true);
        if (blurRadius != defaultBlurRadius) {
            builder.setPostprocessor(new BlurPostprocessor(appContext, blurRadius));
        }
        ImageRequest request = builder.setRequestListener(new RequestLoggingListener()).build();
        final DYImageLoader.OnBitmapListener bitmapListener = listener;
        // The caller's context is passed as the caller id, and the subscriber runs on the main
        // thread through UiThreadImmediateExecutorService.
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(request, context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // complete is sent before the bitmap. A non-null result is copied to a mutable
                // ARGB_8888 bitmap because the pipeline's bitmap is released once this callback
                // returns.
                bitmapListener.complete();
                if(bitmap == null) {
                    bitmapListener.onBitmap(bitmap);
                } else {
                    bitmapListener.onBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // On failure, error comes before complete, the reverse of the success order.
                bitmapListener.error();
                bitmapListener.complete();
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    public long getCacheSize(){
        // Any exception yields 0 rather than a partial total, since cacheSize is assigned only
        // after the walk finishes.
        long cacheSize = 0;
        try {
            File cacheDir = new File(appContext.getApplicationContext().getCacheDir(), cacheDirName);
            cacheSize = getFileSize(cacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * Sums file lengths recursively, and listFiles returns null for a missing path or a plain
     * file, which adds 0. For example, a directory with a 10-byte file and a subdirectory holding
     * a 5-byte file gives 15.
     */
    public long getFileSize(File file) throws Exception {
        long size = 0;
        File flist[] = file.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        }
        return size;
    }

    /**
     * 把本地路径和assets路径转换为Fresco可识别的uri
     */
    public static String toUri(String uri) {
        // Null or empty input becomes a single space, so Uri.parse never receives null.
        if (TextUtils.isEmpty(uri)) {
            uri = " ";
        } else if (uri.startsWith("file:///android_asset/")) {
            uri = uri.replace("file:///android_asset/", "asset:///");
        } else if (!uri.startsWith("http://") && !uri.startsWith("https://") && !uri.startsWith("file://") && !uri.startsWith("asset://") && !uri.startsWith("res://") && new File(uri).exists() && !uri.startsWith("file://")) {
            uri = "file://" + uri;
        }
        return uri;
    }

    public static boolean isGifUrl(String uri) {
        if (!TextUtils.isEmpty(uri)
                && (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("file://"))
                && uri.lastIndexOf(".") >= 0
                && uri.substring(uri.lastIndexOf(".")).equalsIgnoreCase(".gif")) {
            return true;
        } else {
            return false;
        }
    }
}
