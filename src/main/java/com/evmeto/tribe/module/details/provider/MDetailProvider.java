/*
 * Implements the detail-page entry points and the recommend actions. Opening by id validates the
 * context and the id, then picks the image or video page from the type code. Opening with a
 * DetailInfo object goes straight to the video page. recommend and cancelRecommend each build a
 * DetailApi service on every call and subscribe to the request, keeping nothing between calls.
 */
package com.evmeto.tribe.module.details.provider;

import android.content.Context;

import com.evmeto.lib.dyrouter.annotation.Route;
import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.tribe.module.details.api.DetailInfo;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.evmeto.tribe.module.details.api.IDetailProvider;
import com.evmeto.tribe.module.details.bean.RecommendResultBean;
import com.evmeto.tribe.module.details.net.DetailApi;
import com.evmeto.tribe.module.details.view.ImageDetailActivity;
import com.evmeto.tribe.module.details.view.VideoDetailActivity;
import com.orhanobut.logger.MasterLog;

@Route
public class MDetailProvider implements IDetailProvider {

    /**
     * The log tag is taken from the simple class name when the class loads.
     */
    public static final String TAG = MDetailProvider.class.getSimpleName();

    @Override
    public void openDetailPageById(Context context, String contentId, String contentType) {
        // Each rejected input is logged through MasterLog.f and the method returns without
        // starting anything, so the caller gets no signal except the log.
        if (context == null) {
            MasterLog.f(TAG, "openDetailPage with context null");
            return;
        }

        if (DYStrUtils.isEmptyOrNull(contentId)) {
            MasterLog.f(TAG, "openDetailPage with contentId null");
            return;
        }

        // Type codes follow DetailInfoBean: "1" opens ImageDetailActivity and "2" opens
        // VideoDetailActivity. Any other value, null included, is only logged; for example, a type
        // of "3" opens no page.
        if (DetailInfoBean.isImage(contentType)) {
            ImageDetailActivity.start(context, contentId, contentType);
        } else if (DetailInfoBean.isVideo(contentType)) {
            VideoDetailActivity.start(context, contentId, contentType);
        } else {
            MasterLog.f(TAG, "openDetailPage incorrect contentType : " + contentType);
        }
    }

    @Override
    public void openDetailPageByInfo(Context context, DetailInfo info) {
        if (context == null) {
            MasterLog.f(TAG, "openDetailPage with context null");
            return;
        }

        if (info == null) {
            MasterLog.f(TAG, "openDetailPage with detailInfo null");
            return;
        }

        // info.contentType is not checked here, so an image item passed this way still opens the
        // video page.
        VideoDetailActivity.startWithDetailInfo(context, info);
    }

    /**
     * contentId goes to the server as given, without the checks the open methods perform. The
     * reply is handed to onRecommendResult and any failure ends in onError. Neither changes state
     * or reports back to the caller.
     */
    @Override
    public void recommend(String contentId) {
        ServiceGenerator.createHostService(DetailApi.class)
                .recommend(contentId)
                .subscribe(new APISubscriber<RecommendResultBean>() {
                    @Override
                    public void onNext(RecommendResultBean recommendResultBean) {
                        onRecommendResult(recommendResultBean);
                    }

                    @Override
                    protected void onError(int code, String msg, Throwable extra) {
                    }

                    public void onRecommendResult(RecommendResultBean recommendResultBean) {
                    }
                });
    }

    /**
     * Mirrors recommend against the cancelRecommend endpoint, whose reply has the same
     * RecommendResultBean shape.
     */
    @Override
    public void cancelRecommend(String contentId) {
        ServiceGenerator.createHostService(DetailApi.class)
                .cancelRecommend(contentId)
                .subscribe(new APISubscriber<RecommendResultBean>() {
                    @Override
                    public void onNext(RecommendResultBean recommendResultBean) {
                        onRecommendResult(recommendResultBean);
                    }

                    @Override
                    protected void onError(int code, String msg, Throwable extra) {
                    }

                    public void onRecommendResult(RecommendResultBean recommendResultBean) {
                    }
                });
    }

}
