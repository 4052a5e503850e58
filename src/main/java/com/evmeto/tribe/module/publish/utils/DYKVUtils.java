/*
 * Picks the draft store for a post type: type 1 uses the image draft store, and any other value
 * uses the video one.
 */
package com.evmeto.tribe.module.publish.utils;

import com.evmeto.lib.utils.DYKV;

/**
 * DYKV存储的工具类
 */
public class DYKVUtils {

    public static DYKV getDraftKV(int type) {
        return type == 1
                ? DYKV.getInstance("publish_draft_image")
                : DYKV.getInstance("publish_draft_video");

    }

}
