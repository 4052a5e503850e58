/*
 * MVP contract for the recommend screen. The presenter loads data and calls back into the view
 * with the recommend content, the header's group list and chat room, extra feed pages, and the
 * loading, empty and network-error states.
 */
package com.dranorex.module.home.recommend;

import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.base.mvp.MvpView;
import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.module.home.recommend.bean.ChatRoomItemBean;
import com.dranorex.module.home.recommend.bean.GroupListBean;
import com.dranorex.module.home.recommend.bean.RecommendBean;

import java.util.List;

public interface IRecommendContract {
    interface IView extends MvpView{

        void showRecommend(RecommendBean recommendBean);

        void updateHeader(GroupListBean groupListBean, ChatRoomItemBean chatRoom);

        void showMoreFeed(List<GroupFeedBean> list);

        void showLoading(boolean loading);

        void showEmpty(boolean empty);

        void showNetworkError(boolean networkError);
    }

    interface IPresenter extends MvpPresenter<IView>{
        void loadRecommendData(boolean showLoadingView);

        void requestHeader();

        /**
         * The chat room request takes the same group list that updateHeader later receives
         * alongside the chat room.
         */
        void requestChatRoomMsg(GroupListBean groupListBean);

        /**
         * Paging continues from the given lastId.
         */
        void loadMoreFeed(String lastId);
    }
}
