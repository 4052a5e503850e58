package com.evmeto.module.base.mvp;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter base holding its view weakly; requests added with {@link #addSubscription} are
 * cancelled when the view detaches.
 */
public class MvpRxPresenter<V extends MvpView> implements MvpPresenter<V> {

    private WeakReference<V> viewReference;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void attachView(V view) {
        viewReference = new WeakReference<>(view);
    }

    @Override
    public void detachView(boolean retainInstance) {
        if (viewReference != null) {
            viewReference.clear();
            viewReference = null;
        }
        subscriptions.clear();
    }

    /** The view, or null when none is attached. */
    public V getView() {
        return viewReference == null ? null : viewReference.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }
}
