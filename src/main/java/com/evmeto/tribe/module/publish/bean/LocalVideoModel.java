package com.evmeto.tribe.module.publish.bean;

import java.io.Serializable;

/**
 * A video on the device as the MediaStore lists it: path, duration in milliseconds, the time it
 * was added and its display name. Passed between screens as an extra.
 */
public class LocalVideoModel implements Serializable {

    private String videoPath;
    private long duration;
    private String createTime;
    private String videoName;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
