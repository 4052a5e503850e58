package com.evmeto.module.base.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.evmeto.module.base.SoraActivity;

/**
 * Activity driven by a presenter: the layout is set and {@link #initViews()} runs, then the
 * presenter from {@link #getPresenter()} is made once and attached, then {@link #initListeners()}
 * and {@link #onAttachedContent()} run. The presenter is detached on destroy.
 */
public abstract class MvpActivity extends SoraActivity implements MvpView {

    private MvpPresenter presenter;

    @NonNull
    public abstract MvpPresenter getPresenter();

    protected abstract int getLayoutId();

    protected abstract void initListeners();

    protected abstract void onAttachedContent();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The View overload keeps the page's own layout, without SoraActivity's toolbar wrapper.
        setContentView(LayoutInflater.from(this).inflate(getLayoutId(), null));
        initViews();
        presenter = getPresenter();
        presenter.attachView(this);
        initListeners();
        onAttachedContent();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView(false);
        }
        super.onDestroy();
    }

    public MvpPresenter getMvpPresenter() {
        return presenter;
    }

    public Context getContext() {
        return this;
    }
}
