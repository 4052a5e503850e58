/*
 * Process-wide store of the last playback position for each video id, kept in the DYKV store named
 * by PROGRESS_SP_NAME.
 */
package com.evmeto.sdk.player.vod.memory;

import android.text.TextUtils;

import com.evmeto.lib.utils.DYKV;

public class Memory {

    private static final String PROGRESS_SP_NAME = "BASE_MEMORY_VOD_PROGRESS";
    private static final Memory INSTANCE = new Memory();

    public static Memory getInstance() {
        return INSTANCE;
    }

    private Memory() {
    }

    public void saveProgress(String vid, int progress) {
        // Null or empty ids are skipped, so nothing is written when no video has been set.
        if (!TextUtils.isEmpty(vid)) {
            DYKV.getInstance(PROGRESS_SP_NAME).putIntAlt(vid, progress);
        }
    }

    public int getProgress(String vid) {
        return DYKV.getInstance(PROGRESS_SP_NAME).getInt(vid);
    }

}
