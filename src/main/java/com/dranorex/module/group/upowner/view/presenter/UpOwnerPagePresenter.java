/*
 * Drives the user page from UpOwnerApi. loadUserInfo shows the profile together with the first
 * feed page, refreshNews reloads the feed from the start for a filter type, and loadMoreNews
 * continues it. All three share lastSequenceId, which is set from the sequenceId of the last item
 * of each non-empty page, so loadMoreNews continues after whichever page arrived last. A page of
 * fewer than PAGE_SIZE items tells the view there is no more. Follow requests go to FollowManager,
 * and each view call is skipped while no view is attached.
 */
package com.dranorex.module.group.upowner.view.presenter;

import com.dranorex.api.group.bean.UpOwnerBean;
import com.dranorex.api.group.bean.UpOwnerHomeNewsBean;
import com.dranorex.api.group.manager.FollowManager;
import com.dranorex.api.group.net.UpOwnerApi;
import com.dranorex.module.group.upowner.view.contract.UpOwnerPageContract;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.module.base.mvp.MvpRxPresenter;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.List;

/**
 * Loads the user page from UpOwnerApi. Feed pages go on from the sequenceId of the last item
 * shown; a page shorter than PAGE_SIZE ends the paging. Follow goes through FollowManager.
 */
public class UpOwnerPagePresenter extends MvpRxPresenter<UpOwnerPageContract.IView> implements UpOwnerPageContract.IPresenter {
    private static final int PAGE_SIZE = 10;
    /**
     * Error code the subscriber reports for a missing network. Only loadUserInfo tells it apart,
     * showing the no-network screen instead of the error screen.
     */
    private static final int CODE_NO_NETWORK = -2;

    /**
     * Cursor for loadMoreNews, where 0 asks for the first page. It is written in the subscriber
     * callbacks even when no view is attached, so it follows the last page received.
     */
    private long lastSequenceId;

    private UpOwnerApi api() {
        // A new service is created for each request; nothing is cached here.
        return ServiceGenerator.createHostService(UpOwnerApi.class);
    }

    @Override
    public void loadUserInfo(String uid) {
        if (isViewAttached()) {
            getView().showLoading();
        }
        addSubscription(api().getHomepage(uid).subscribe(new APISubscriber<UpOwnerBean>() {
            @Override
            public void onNext(UpOwnerBean bean) {
                if (!isViewAttached()) {
                    return;
                }
                getView().showContent();
                getView().showProfile(bean);
                // The profile response carries the first feed page, so its last item seeds the
                // cursor for the next loadMoreNews.
                keepLast(bean.userHomeNewsList);
                // With PAGE_SIZE 10, a first page of 7 items or none turns paging off. Exactly 10
                // items leave it on, and an empty next page then ends it.
                getView().setNoMoreData(bean.userHomeNewsList == null || bean.userHomeNewsList.size() < PAGE_SIZE);
            }

            @Override
            protected void onError(int code, String msg, Throwable t) {
                if (!isViewAttached()) {
                    return;
                }
                if (code == CODE_NO_NETWORK) {
                    getView().showNoNetwork();
                } else {
                    getView().showLoadError();
                    getView().showErrorMessage(code, msg);
                }
            }
        }));
    }

    @Override
    public void refreshNews(String uid, int type) {
        if (isViewAttached()) {
            getView().onScreenChanged(type);
        }
        // Cursor 0 restarts the feed. lastSequenceId is only reset when the response arrives, in
        // NewsSubscriber.onNext.
        addSubscription(api().listNewsPaged(uid, 0, PAGE_SIZE, type, 0).subscribe(new NewsSubscriber(false)));
    }

    @Override
    public void loadMoreNews(String uid, int type) {
        addSubscription(api().listNewsPaged(uid, lastSequenceId, PAGE_SIZE, type, 0).subscribe(new NewsSubscriber(true)));
    }

    @Override
    public void follow(String uid, final boolean isFollow) {
        FollowManager.getInstance().follow(uid, isFollow, new FollowManager.Callback() {
            @Override
            public void onSuccess(String msg) {
                if (isViewAttached()) {
                    // Success confirms the requested state.
                    getView().updateFollowButton(isFollow);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (isViewAttached()) {
                    // On failure the button goes back to the opposite of what was asked, which is
                    // the state before the request.
                    getView().updateFollowButton(!isFollow);
                }
            }
        });
    }

    private void keepLast(List<UpOwnerHomeNewsBean> beans) {
        if (beans != null && !beans.isEmpty()) {
            // sequenceId arrives as a string and is parsed into the long cursor. A null or empty
            // page leaves the cursor where it was.
            lastSequenceId = DYNumberUtils.parseLong(beans.get(beans.size() - 1).sequenceId);
        }
    }

    private class NewsSubscriber extends APISubscriber<List<UpOwnerHomeNewsBean>> {
        /**
         * false for a refresh, which resets the cursor; true for a further page. The view receives
         * it as isLoadMore.
         */
        private final boolean loadMore;

        NewsSubscriber(boolean loadMore) {
            this.loadMore = loadMore;
        }

        @Override
        public void onNext(List<UpOwnerHomeNewsBean> beans) {
            if (!loadMore) {
                // The reset comes before keepLast, so an empty refresh leaves the cursor at 0
                // rather than at the end of the earlier feed.
                lastSequenceId = 0;
            }
            keepLast(beans);
            if (!isViewAttached()) {
                return;
            }
            getView().showContent();
            getView().showFeeds(beans, loadMore);
            getView().setNoMoreData(beans == null || beans.size() < PAGE_SIZE);
        }

        @Override
        protected void onError(int code, String msg, Throwable t) {
            if (!isViewAttached()) {
                return;
            }
            // A failed feed page keeps the content screen and closes the load-more indicator. A
            // failed profile load, by contrast, switches to an error screen.
            getView().showContent();
            getView().finishLoadMore();
            getView().showErrorMessage(code, msg);
        }
    }
}
