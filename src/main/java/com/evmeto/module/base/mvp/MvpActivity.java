package com.evmeto.module.base.mvp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.evmeto.module.base.SoraActivity;

/**
 * Activity driven by a presenter: onCreate sets the layout of {@link #getLayoutId()}, makes the
 * presenter and attaches it, then runs {@link #initView()}, {@link #initEvents()} and
 * {@link #initData()}; onDestroy detaches it.
 */
public abstract class MvpActivity extends SoraActivity implements MvpView {

    private MvpPresenter presenter;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initEvents();

    protected abstract void initData();

    @NonNull
    public abstract MvpPresenter createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        presenter = createPresenter();
        presenter.attachView(this);
        initView();
        initEvents();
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
}
