/*
 * Plain data holder for one video's url, id, title and cover, with public mutable fields and a
 * toString that prints all four.
 */
package com.evmeto.sdk.player.vod.bean;

public class BaseVideoBean {
    public String url;
    public String vid;
    public String title;
    public String cover;

    public BaseVideoBean() {
    }

    @Override
    public String toString() {
        return "BaseVideoBean{" +
                "url='" + url + '\'' +
                ", vid='" + vid + '\'' +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                "}";
    }
}
