/*
 * Holds process-wide playback state: a lazily created single instance that carries the current
 * url, plus the static active and currentVideo fields that any caller can read or set directly.
 */
package com.evmeto.sdk.player;

import com.evmeto.sdk.player.vod.bean.BaseVideoBean;

/**
 * 全局播放管理类
 */
public class GlobalPlayerManager {
    private GlobalPlayerManager(){

    }
    public static boolean active;
    public static BaseVideoBean currentVideo;
    private static GlobalPlayerManager instance;
    private String currentUrl;
    public static GlobalPlayerManager getInstance() {

        if (instance == null) {
            instance = new GlobalPlayerManager();
        }

        return instance;
    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void reset() {
    }

}
