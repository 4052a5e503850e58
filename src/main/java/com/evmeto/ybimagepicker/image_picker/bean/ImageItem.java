package com.evmeto.ybimagepicker.image_picker.bean;

import java.io.Serializable;

/**
 * One image of the gallery or of a selection. Two items with the same path are the same image.
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public String url;
    public String tempPath;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
    public boolean hasUploaded;
    public boolean hasCompressed;
    public int showType;

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageItem) {
            ImageItem item = (ImageItem) o;
            return path != null && path.equalsIgnoreCase(item.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
