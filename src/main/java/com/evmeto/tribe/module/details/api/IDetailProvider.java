package com.evmeto.tribe.module.details.api;

import android.content.Context;

import com.evmeto.lib.dyrouter.api.IDYProvider;

/**
 * MDetailProvider is the routed implementation. All methods return nothing, so callers get no
 * result back.
 */
public interface IDetailProvider extends IDYProvider {

    /**
     * 根据contentId 启动详情页 视频或者笔记详情页
     *
     * @param context
     * @param contentId contentId
     * @param contentType 1：图片 2：视频
     */
    void openDetailPageById(Context context, String contentId, String contentType);

    /**
     * The shown implementation ignores info.contentType and always opens the video page.
     */
    void openDetailPageByInfo(Context context, DetailInfo info);

    /**
     * Result and errors are not reported back to the caller.
     */
    void recommend(String contentId);

    void cancelRecommend(String contentId);
}
