package com.evmeto.module.base.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evmeto.module.base.SoraActivity;

/**
 * Activity driven by a presenter: onCreate sets the layout of {@link #getLayoutId()} (if not 0), makes the
 * presenter once and attaches it, then runs {@link #initView()}, {@link #initEvents()},
 * {@link #initData()} and {@link #onViewReady()}; onDestroy detaches it.
 */
public abstract class MvpActivity extends SoraActivity implements MvpView {

    private MvpPresenter presenter;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @NonNull
    public abstract MvpPresenter createPresenter();

    /** Listeners after the views are bound; nothing by default. */
    protected void initEvents() {
    }

    /** Runs last in onCreate, when views, presenter and data are set up; nothing by default. */
    protected void onViewReady() {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 means the page has no layout of its own yet.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        presenter = createPresenter();
        presenter.attachView(this);
        initView();
        initEvents();
        initData();
        onViewReady();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView(false);
        }
        super.onDestroy();
    }

    /** The presenter made in onCreate. */
    public MvpPresenter getPresenter() {
        return presenter;
    }

    /** The presenter made in onCreate, the one attached to this view. */
    public MvpPresenter obtainPresenter() {
        return presenter;
    }

    /** A presenter to attach; by default {@link #createPresenter()}. */
    public MvpPresenter providePresenter() {
        return createPresenter();
    }

    /** Upload or load progress in percent; nothing by default. */
    public void onProgressChanged(int progress) {
    }

    public Context getContext() {
        return this;
    }
}
