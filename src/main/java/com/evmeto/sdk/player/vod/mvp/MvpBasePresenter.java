/*
 * Base presenter that holds its view through a weak reference, so the presenter does not keep the
 * view from being garbage collected. getView can return null before attach and after the view is
 * collected, which is why callers test isViewAttached first.
 */
package com.evmeto.sdk.player.vod.mvp;

import android.support.annotation.UiThread;

import java.lang.ref.WeakReference;

public class MvpBasePresenter<V extends MvpView> implements MvpPresenter<V> {

    private WeakReference<V> viewReference;

    /**
     * 关联view对象
     *
     * @param view 实现MvpView接口的view对象
     */
    @UiThread
    @Override
    public void attachView(V view) {
        // Each call replaces the previous reference, with no separate detach needed.
        viewReference = new WeakReference<>(view);
    }

    /**
     * 获取关联的view对象
     *
     * @return 实现MvpView接口的view对象
     */
    @UiThread
    public V getView() {
        return viewReference == null ? null : viewReference.get();
    }

    /**
     * 判断是否关联了view对象
     *
     * @return true-已关联
     */
    @UiThread
    public boolean isViewAttached() {
        return viewReference != null && viewReference.get() != null;
    }

    /**
     * 取消关联
     *
     * @param retainInstance true-retain
     */
    @UiThread
    @Override
    public void detachView(boolean retainInstance) {
        // retainInstance is ignored; detaching always drops the reference.
        if (viewReference != null) {
            viewReference.clear();
            viewReference = null;
        }
    }

}
