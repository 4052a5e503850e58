/*
 * Holds fluent resize settings for an image address: each setter stores one value and returns the
 * same object, so calls chain. A value left at 0 makes YbOssImageUri.buildParams fall back to
 * sizes it parses from the address.
 */
package com.evmeto.previewimage.oss;

public class ResizeConfig extends ImageConfig {
    int width = 0;
    int height = 0;
    /**
     * Has no default assignment, so it is 0 unless set, and OssUtil.getFitMode turns 0 into
     * m_fill.
     */
    int fitMode;
    int quality = 0;
    int scaledWidth = 0;
    int scaledHeight = 0;

    public ResizeConfig(String uri) {
        super(uri);
    }

    public ResizeConfig setFitMode(int fitMode) {
        this.fitMode = fitMode;
        return this;
    }

    public ResizeConfig setWidth(int width) {
        this.width = width;
        return this;
    }

    public ResizeConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public ResizeConfig setScaledWidth(int scaledWidth) {
        this.scaledWidth = scaledWidth;
        return this;
    }

    public ResizeConfig setScaledHeight(int scaledHeight) {
        this.scaledHeight = scaledHeight;
        return this;
    }

    public ResizeConfig setQuality(int quality) {
        this.quality = quality;
        return this;
    }


    /**
     * Uses its own numbering, separate from OssUtil.getFitMode; for example 4 gives m_pad here,
     * and any value outside 1 to 5 keeps m_fill.
     */
    public String getModeName(int fitMode) {
        String modeName = "m_fill";
        switch (fitMode) {
            case 1:
                modeName = "m_lfit";
                break;
            case 2:
                modeName = "m_mfit";
                break;
            case 3:
                modeName = "m_fill";
                break;
            case 4:
                modeName = "m_pad";
                break;
            case 5:
                modeName = "m_fixed";
                break;
        }
        return modeName;
    }


}
