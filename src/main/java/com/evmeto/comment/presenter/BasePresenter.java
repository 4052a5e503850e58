package com.evmeto.comment.presenter;

/**
 * A presenter talks to its view while attached.
 */
public abstract class BasePresenter<V> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public abstract void onDestroy();
}
