package com.evmeto.module.base.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import com.evmeto.module.base.SoraActivity;

/**
 * Activity driven by a presenter: onCreate sets the layout of {@link #getLayoutId()} (which runs
 * {@link #initViews()}), takes the presenter from {@link #providePresenter()} and attaches it, then
 * runs {@link #initView()}, {@link #initEvents()}, {@link #initListener()} and {@link #initData()};
 * onDestroy detaches it.
 */
public abstract class MvpActivity extends SoraActivity implements MvpView {

    private MvpPresenter presenter;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initEvents() {
    }

    protected void initListener() {
    }

    protected abstract void initData();

    @NonNull
    public abstract MvpPresenter createPresenter();

    /** The presenter this page runs on; the one of {@link #createPresenter()} by default. */
    @NonNull
    public MvpPresenter providePresenter() {
        return createPresenter();
    }

    /** Whether the base toolbar stays shown above the page's layout. */
    protected boolean isTitleBarVisible() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        if (!isTitleBarVisible() && toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        presenter = providePresenter();
        presenter.attachView(this);
        initView();
        initEvents();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView(false);
        }
        super.onDestroy();
    }

    /** A change of the page's loading state; nothing by default. */
    public void onStateChanged(int state) {
    }

    /** A request to load the page again; nothing by default. */
    public void onRefresh() {
    }

    public MvpPresenter getPresenter() {
        return presenter;
    }

    public Handler getHandler() {
        return getMainHandler();
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }
}
