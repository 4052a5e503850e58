/*
 * Pairs the detail screen's view and presenter interfaces. Each of the five presenter requests
 * takes a gid string, and the view has two methods for it: one that receives its result bean and
 * one that receives an error code and message.
 */
package com.evmeto.tribe.module.details.view.mvp;

import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.base.mvp.MvpView;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.evmeto.tribe.module.details.bean.RecommendResultBean;
import com.evmeto.tribe.module.details.bean.StoreResultBean;

public interface IDetailContract {
    public interface IView extends MvpView {
        void showDetailError(int code, String msg);

        void showRecommend(RecommendResultBean data);

        void showCollect(StoreResultBean data);

        void showRecommendError(int code, String msg);

        void showCancelRecommend(RecommendResultBean data);

        void showCancelCollect(StoreResultBean data);

        void showCancelRecommendError(int code, String msg);

        void showDetail(DetailInfoBean data);

        void showCollectError(int code, String msg);

        void showCancelCollectError(int code, String msg);
    }

    /**
     * DetailPresenter implements this against IView, so adding a request means adding a method
     * here and both of its callbacks in IView.
     */
    public interface IPresenter extends MvpPresenter<IView> {
        void getDetail(String gid);

        void getRecommend(String gid);

        void cancelRecommend(String gid);

        void collect(String gid);

        void cancelCollect(String gid);
    }

}
