package com.evmeto.lib.image;

import android.support.annotation.DrawableRes;

import com.evmeto.lib.image.view.DYImageView;

/**
 * One load request for {@link DYImageLoader#load(DYImageOption)}: the target view, the source (a
 * URL or local path, or else a drawable resource) and optional resize and blur settings. Built with
 * {@link Builder}.
 */
public class DYImageOption {

    private final DYImageView imageView;
    private final String url;
    private final Integer resource;
    private final ReSizeParams reSizeParams;
    private final BlurParams blurParams;

    private DYImageOption(Builder builder) {
        this.imageView = builder.imageView;
        this.url = builder.url;
        this.resource = builder.resource;
        this.reSizeParams = builder.reSizeParams;
        this.blurParams = builder.blurParams;
    }

    public DYImageView getImageView() {
        return imageView;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Drawable resource id, or null when the option was built from a URL.
     */
    public Integer getResource() {
        return resource;
    }

    /**
     * Decode size, or null to use the view's size.
     */
    public ReSizeParams getReSizeParams() {
        return reSizeParams;
    }

    /**
     * Blur settings, or null for no blur.
     */
    public BlurParams getBlurParams() {
        return blurParams;
    }

    /**
     * Width and height in pixels to decode the image at.
     */
    public static class ReSizeParams {
        public final int width;
        public final int height;

        ReSizeParams(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Blur radius, and the factor the image is shrunk by before blurring (1 keeps full size).
     */
    public static class BlurParams {
        public final int radius;
        public final int sampling;

        BlurParams(int radius, int sampling) {
            this.radius = radius;
            this.sampling = sampling;
        }
    }

    public static final class Builder {
        private final DYImageView imageView;
        private String url;
        private Integer resource;
        private ReSizeParams reSizeParams;
        private BlurParams blurParams;

        public Builder(DYImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        public Builder(DYImageView imageView, @DrawableRes int resource) {
            this.imageView = imageView;
            this.resource = resource;
        }

        public Builder resize(int width, int height) {
            this.reSizeParams = new ReSizeParams(width, height);
            return this;
        }

        public Builder blur(int radius, int sampling) {
            this.blurParams = new BlurParams(radius, sampling);
            return this;
        }

        public DYImageOption build() {
            return new DYImageOption(this);
        }
    }
}
