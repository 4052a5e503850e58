/*
 * Serializable holder of six public string fields that describe one video stream; it has no
 * behaviour of its own.
 */
package com.video.bean;

import java.io.Serializable;

public class StreamBean implements Serializable {
    public String title;
    public String viewNum;
    public String duration;
    public String fid;
    public String streamUrl;
    public String cover;
}
