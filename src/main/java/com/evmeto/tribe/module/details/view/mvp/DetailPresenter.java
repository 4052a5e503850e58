/*
 * Turns each detail-screen request into a call on the host service built for DetailApi and passes
 * the outcome to the attached view. Every public method follows the same path: create the service,
 * subscribe an APISubscriber, cast the emitted object to the expected bean in onNext, and hand
 * either that bean or the error code and message to the matching show method. The view is looked
 * up through getView() when the callback runs, so a response that arrives while no view is present
 * is dropped. Nothing is cached between calls, so repeated calls issue repeated requests.
 */
package com.evmeto.tribe.module.details.view.mvp;

import android.util.Log;

import com.evmeto.module.base.mvp.MvpRxPresenter;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.evmeto.tribe.module.details.bean.RecommendResultBean;
import com.evmeto.tribe.module.details.bean.StoreResultBean;
import com.evmeto.tribe.module.details.net.DetailApi;

public class DetailPresenter extends MvpRxPresenter<IDetailContract.IView> implements IDetailContract.IPresenter {

    public static final String TAG = DetailPresenter.class.getSimpleName();

    @Override
    public void getDetail(String gid) {
        // A new service is created for every request rather than kept in a field; the anonymous
        // subscriber overrides only onNext and onError.
        ServiceGenerator.createHostService(DetailApi.class).getDetailInfo(gid)
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // onNext receives a raw Object, so this cast fixes what getDetailInfo must
                        // emit: any other type throws ClassCastException here instead of reaching
                        // the view.
                        handleDetail((DetailInfoBean) o);
                    }

                    public void handleDetail(DetailInfoBean data) {
                        Log.d(TAG, "getDetail success : " + data);

                        // Unlike the other callbacks, this one logs both branches, so the log
                        // shows whether a loaded detail was displayed or discarded.
                        if (null != getView()) {
                            Log.d(TAG, "getView is not null");
                            getView().showDetail(data);
                        } else {
                            Log.d(TAG, "getView is null");
                        }
                    }

                    // Errors arrive already split into a numeric code and a message and are
                    // forwarded unchanged; with no view attached, only the log line remains.
                    @Override
                    protected void onError(int code, String msg, Throwable throwable) {
                        Log.d(TAG, "getDetail fail with code : " + code + " | message : " + msg);
                        if (null != getView()) {
                            getView().showDetailError(code, msg);
                        }
                    }
                });
    }

    /**
     * Same flow as getDetail, but the reply is cast to RecommendResultBean for showRecommend, and
     * failures go to showRecommendError.
     */
    @Override
    public void getRecommend(String gid) {
        Log.d(TAG, "recommend with : " + gid);
        ServiceGenerator.createHostService(DetailApi.class)
                .recommend(gid)
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleRecommend((RecommendResultBean) o);
                    }

                    public void handleRecommend(RecommendResultBean data) {
                        if (null != getView()) {
                            getView().showRecommend(data);
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Throwable throwable) {
                        if (null != getView()) {
                            getView().showRecommendError(code, msg);
                        }
                    }
                });
    }

    /**
     * Undoes a recommendation and reuses RecommendResultBean, so the view receives the same bean
     * type in both directions and tells them apart only by which show method is called.
     */
    @Override
    public void cancelRecommend(String gid) {
        Log.d(TAG, "cancelRecommend with : " + gid);
        ServiceGenerator.createHostService(DetailApi.class)
                .cancelRecommend(gid)
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleCancelRecommend((RecommendResultBean) o);
                    }

                    public void handleCancelRecommend(RecommendResultBean data) {
                        if (null != getView()) {
                            getView().showCancelRecommend(data);
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Throwable throwable) {
                        if (null != getView()) {
                            getView().showCancelRecommendError(code, msg);
                        }
                    }
                });
    }

    /**
     * Asks the service to store the item and casts the reply to StoreResultBean for showCollect;
     * failures go to showCollectError.
     */
    @Override
    public void collect(String gid) {
        Log.d(TAG, "collect with : " + gid);
        ServiceGenerator.createHostService(DetailApi.class)
                .collect(gid)
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleCollect((StoreResultBean) o);
                    }

                    public void handleCollect(StoreResultBean data) {
                        if (null != getView()) {
                            getView().showCollect(data);
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Throwable throwable) {
                        if (null != getView()) {
                            getView().showCollectError(code, msg);
                        }
                    }
                });
    }

    /**
     * Counterpart of collect: it shares the StoreResultBean result type but reports through
     * showCancelCollect and showCancelCollectError.
     */
    @Override
    public void cancelCollect(String gid) {
        Log.d(TAG, "cancelCollect with : " + gid);
        ServiceGenerator.createHostService(DetailApi.class)
                .cancelCollect(gid)
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleCancelCollect((StoreResultBean) o);
                    }

                    public void handleCancelCollect(StoreResultBean data) {
                        if (null != getView()) {
                            getView().showCancelCollect(data);
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Throwable throwable) {
                        if (null != getView()) {
                            getView().showCancelCollectError(code, msg);
                        }
                    }
                });
    }
}
