/*
 * Loads the likes-and-recommends list one page at a time from the host API and drives the view's
 * refresh and load-more indicators. offset counts the rows received so far and is sent as the next
 * page's start. loading blocks a second request while one is in flight, and generation grows with
 * each first-page load so that answers to earlier requests are dropped. loadFirstPage resets all
 * three and replaces the list, while loadNextPage appends to it; rows pass through
 * BeanToInfoAdapter before reaching the view.
 */
package com.dalroro.tribe.group.like.presenter;

import com.dalroro.tribe.group.like.adapter.BeanToInfoAdapter;
import com.dalroro.tribe.group.like.contract.LikeAndRecommendContract;
import com.dalroro.tribe.group.like.info.LikeAndRecommendInfo;
import com.dranorex.api.group.bean.LikeAndRecommendBean;
import com.dranorex.api.group.net.LikeAndRecommendApi;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.mvp.MvpRxPresenter;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.List;

/**
 * Pages the likes and recommends list from LikeAndRecommendApi by offset, PAGE_SIZE rows a page.
 */
public class LikeAndRecommendPresenter extends MvpRxPresenter<LikeAndRecommendContract.IView> implements LikeAndRecommendContract.IPresenter {
    /**
     * Rows asked for per request; offset advances by the rows actually returned, not by this
     * number.
     */
    private static final int PAGE_SIZE = 20;

    private int offset;
    private boolean loading;
    /**
     * Incremented by each loadFirstPage; a response whose captured generation differs is stale and
     * is ignored.
     */
    private int generation;

    @Override
    public void loadFirstPage() {
        generation++;
        // Cleared so a refresh is not blocked by a load-more still in flight; the generation check
        // discards that older request.
        loading = false;
        offset = 0;
        load(false);
    }

    @Override
    public void loadNextPage() {
        load(true);
    }

    private void load(final boolean append) {
        // One request at a time: a load-more fired while another is running does nothing.
        if (loading) {
            return;
        }
        loading = true;
        // Captured so the callbacks can tell whether a refresh started after this request began.
        final int requestGeneration = generation;
        if (isViewAttached()) {
            if (append) {
                getView().showLoading(true);
            } else {
                getView().showRefreshing(true);
            }
        }
        LikeAndRecommendApi api = ServiceGenerator.createHostService(LikeAndRecommendApi.class);
        addSubscription(api.getThumbsUpPaged(String.valueOf(offset), String.valueOf(PAGE_SIZE))
                .subscribe(new APISubscriber<List<LikeAndRecommendBean>>() {
                    @Override
                    public void onNext(List<LikeAndRecommendBean> beans) {
                        if (isStale(requestGeneration, append)) {
                            return;
                        }
                        loading = false;
                        // A null body counts as zero rows. For example, offset 40 plus 20 returned
                        // rows makes the next page start at 60.
                        int count = beans == null ? 0 : beans.size();
                        offset += count;
                        // Paging state is updated even with no view attached, so the next page
                        // still starts at the right row.
                        if (!isViewAttached()) {
                            return;
                        }
                        List<LikeAndRecommendInfo> infos = BeanToInfoAdapter.toInfoList(beans);
                        finish(append);
                        if (append) {
                            getView().appendList(infos);
                        } else {
                            getView().showList(infos);
                            // Only a first page decides the empty state.
                            getView().showEmpty(infos.isEmpty());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Throwable t) {
                        if (isStale(requestGeneration, append)) {
                            return;
                        }
                        loading = false;
                        if (!isViewAttached()) {
                            return;
                        }
                        finish(append);
                        // A failed first page shows the empty state; a failed next page keeps the
                        // rows already shown.
                        if (!append) {
                            getView().showEmpty(true);
                        }
                        ToastUtils.show(msg);
                    }
                }));
    }

    /**
     * A stale load-more still stops its own indicator so it does not keep spinning. loading is
     * left alone, because it now belongs to the newer request.
     */
    private boolean isStale(int requestGeneration, boolean append) {
        if (requestGeneration == generation) {
            return false;
        }
        if (append && isViewAttached()) {
            finish(true);
        }
        return true;
    }

    /**
     * Callers check isViewAttached first, since getView is used here without a null check.
     */
    private void finish(boolean append) {
        if (append) {
            getView().showLoading(false);
        } else {
            getView().showRefreshing(false);
        }
    }
}
