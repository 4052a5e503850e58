package com.dalroro.tribe.group.like.contract;

import com.dalroro.tribe.group.like.info.LikeAndRecommendInfo;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.base.mvp.MvpView;

import java.util.List;

/**
 * 用户点赞与推荐列表
 */
public interface LikeAndRecommendContract {

    /**
     * View side of the like and recommend list. showList replaces the rows, while appendList adds
     * a later page after the existing ones.
     */
    interface IView extends MvpView {

        /**
         * 显示帖子列表
         *
         * @param data
         */
        void showList(List<LikeAndRecommendInfo> data);

        /**
         * 把新数据append到列表后
         *
         * @param data
         */
        void appendList(List<LikeAndRecommendInfo> data);

        /**
         * show pull_to_refresh monopoly_loading component
         *
         * @param show
         */
        void showRefreshing(boolean show);

        /**
         * show loading_more
         *
         * @param show
         */
        void showLoading(boolean show);

        /**
         * set empty view
         *
         * @param show
         */
        void showEmpty(boolean show);

    }

    /**
     * Presenter for the list. loadFirstPage restarts it and loadNextPage continues from the last
     * loaded page.
     */
    interface IPresenter extends MvpPresenter<IView> {

        void loadNextPage();

        void loadFirstPage();
    }
}
