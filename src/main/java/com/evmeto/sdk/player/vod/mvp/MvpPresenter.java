package com.evmeto.sdk.player.vod.mvp;

import android.support.annotation.UiThread;

/**
 * base presenter接口
 *
 */
public interface MvpPresenter<V extends MvpView> {

    /**
     * 关联view对象
     *
     * @param view 实现MvpView接口的view对象
     */
    @UiThread
    void attachView(V view);

    /**
     * 取消关联
     *
     * @param retainInstance true-retain对象
     */
    @UiThread
    void detachView(boolean retainInstance);

}
