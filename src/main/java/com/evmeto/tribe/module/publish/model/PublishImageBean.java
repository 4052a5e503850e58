/*
 * An image entry with a local path and a GIF flag; showType marks the entry as either the add type
 * or the image type. New entries default to the image type, and the two helper methods test which
 * of these it is.
 */
package com.evmeto.tribe.module.publish.model;

import java.io.Serializable;

/**
 * 图片数据bean
 */

public class PublishImageBean implements Serializable {

    public static final int SHOW_TYPE_ADD = 1, SHOW_TYPE_IMAGE = 2;

    public int showType = SHOW_TYPE_IMAGE;

    public boolean gif;

    public String path;

    public boolean isShowTypeImage() {
        return SHOW_TYPE_IMAGE == showType;
    }

    public boolean isShowTypeAdd() {
        return SHOW_TYPE_ADD == showType;
    }

}
