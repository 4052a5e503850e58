/*
 * Glide request manager whose requests are all GlideRequest builders and whose stored default
 * options are always GlideOptions. It overrides as(), and Glide's asBitmap, asGif, asDrawable,
 * asFile, downloadOnly and load paths build on as(), so the casts in the typed methods below rely
 * on that override. Each load(X) override forwards to a matching loadX method, so callers holding
 * this as a plain RequestManager still get GlideRequest objects at runtime. Default options enter
 * through applyOptions or setOptions and reach the superclass from there.
 */
package com.evmeto.lib.image.loader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    /**
     * Takes the same four arguments Glide passes to any RequestManager and stores nothing of its
     * own.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Plain RequestOptions are wrapped so that the stored options are always GlideOptions.
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        if(toSet instanceof GlideOptions){
            super.setRequestOptions(toSet);
        }else {
            // apply merges the plain options onto a new GlideOptions, so the stored object has the
            // same settings but the subclass type.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Creates the builder with this manager as its owner; glide and context are the superclass
        // fields set by the constructor.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @NonNull
    public GlideRequests applyOptions(@NonNull RequestOptions options) {
        // This calls the superclass method directly. Calling applyDefaultRequestOptions() here
        // would reach the override below and loop forever.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    /**
     * Merges into the current defaults rather than replacing them; routing through applyOptions
     * lets callers of the subclass get GlideRequests back.
     */
    @Override
    @NonNull
    public RequestManager applyDefaultRequestOptions(@NonNull RequestOptions options) {
        return applyOptions(options);
    }

    @NonNull
    public GlideRequests setOptions(@NonNull RequestOptions options) {
        // This calls the superclass method directly. Calling setDefaultRequestOptions() here would
        // recurse through the override below.
        return (GlideRequests) super.setDefaultRequestOptions(options);
    }

    /**
     * Replaces the defaults outright, unlike applyDefaultRequestOptions; Glide's
     * setDefaultRequestOptions passes the options to setRequestOptions, so the override above
     * wraps them.
     */
    @Override
    @NonNull
    public RequestManager setDefaultRequestOptions(@NonNull RequestOptions options) {
        return setOptions(options);
    }

    /**
     * The narrowed return types here only cast the builders the superclass already made through
     * the overridden as().
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * Typed entry point for a Bitmap model; the result decodes to a Drawable because the
     * superclass loads through asDrawable.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    /**
     * Forwarding keeps one implementation per model type, whether the caller uses this
     * RequestManager signature or the loadBitmap name.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    /**
     * A null string is passed on as is; Glide treats a null model as a failed load and shows the
     * fallback or error drawable if one is set.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadString(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable String string) {
        return loadString(string);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadUri(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFile(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable File file) {
        return loadFile(file);
    }

    /**
     * The boxed Integer may name either a drawable or a raw resource, as both annotations allow,
     * and unlike an int id it can be null.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResource(resourceId);
    }

    /**
     * Deprecated like the superclass method it overrides, so both names carry the same warning.
     */
    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> loadUrl(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @Override
    @Deprecated
    @CheckResult
    public RequestBuilder<Drawable> load(@Nullable URL url) {
        return loadUrl(url);
    }

    /**
     * The byte array is treated as encoded image data, not as a path or address.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadBytes(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable byte[] model) {
        return loadBytes(model);
    }

    /**
     * Catch-all for model types without a dedicated overload; Glide picks the loader at load time
     * from the model's runtime class.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadObject(@Nullable Object object) {
        return (GlideRequest<Drawable>) super.load(object);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Object object) {
        return loadObject(object);
    }

    /**
     * Narrows the superclass asFile to GlideRequest<File>; the request yields a File rather than
     * decoded pixels.
     */
    @CheckResult
    @NonNull
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    /**
     * Builds a File request for the given model; download(Object) below forwards here.
     */
    @CheckResult
    @NonNull
    public GlideRequest<File> downloadObject(@Nullable Object object) {
        return (GlideRequest<File>) super.download(object);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<File> download(@Nullable Object object) {
        return downloadObject(object);
    }

    /**
     * Returns a File request with no model yet; load must be called on it before it can run.
     */
    @CheckResult
    @NonNull
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }
}
