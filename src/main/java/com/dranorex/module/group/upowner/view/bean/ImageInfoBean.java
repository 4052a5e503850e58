package com.dranorex.module.group.upowner.view.bean;

import java.io.Serializable;

/**
 * One image of a user page item: type 1 image, 2 long image, 3 animated image.
 */
public class ImageInfoBean implements Serializable {
    public int type;
    public String url;
    public String width;
    public String height;
}
