package com.dranorex.module.group.upowner.view.contract;

import com.dranorex.api.group.bean.UpOwnerBean;
import com.dranorex.api.group.bean.UpOwnerHomeNewsBean;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.base.mvp.MvpView;

import java.util.List;

/**
 * User page: the profile with its first feed page, then refresh and paging of the feed by filter
 * type (0 all, 1 released, 2 recommended), and following the user.
 */
public interface UpOwnerPageContract {

    interface IView extends MvpView {
        void showProfile(UpOwnerBean doc);

        void showLoading();

        void showContent();

        void showNoNetwork();

        void showLoadError();

        void showEmpty();

        void showNoLogin();

        void showToast(String tips);

        void showErrorMessage(int errorCode, String errorMessage);

        void updateFollowButton(boolean isFollowed);

        void finishLoadMore();

        void setNoMoreData(boolean isNo);

        void showFeeds(List<UpOwnerHomeNewsBean> beans, boolean isLoadMore);

        void onScreenChanged(int type);
    }

    interface IPresenter extends MvpPresenter<IView> {
        void loadUserInfo(String uid);

        void refreshNews(String uid, int type);

        void loadMoreNews(String uid, int type);

        void follow(String uid, boolean isFollow);
    }
}
