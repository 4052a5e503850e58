/*
 * A gallery folder holding its name, path, cover image and images. Two folders are equal when both
 * path and name match ignoring case, which lets a list lookup find the folder a new image belongs
 * to.
 */
package com.evmeto.ybimagepicker.image_picker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A gallery folder: its name, path, first image as cover and all its images.
 */
public class ImageFolder implements Serializable {

    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageFolder) {
            ImageFolder folder = (ImageFolder) o;
            return path != null && path.equalsIgnoreCase(folder.path) && name != null && name.equalsIgnoreCase(folder.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal folders share a path, so hashing the lower-cased path alone keeps hash and equals
        // consistent.
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
