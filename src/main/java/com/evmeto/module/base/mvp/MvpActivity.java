package com.evmeto.module.base.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.evmeto.module.base.SoraActivity;

/**
 * Activity driven by a presenter: onCreate sets the layout of {@link #getLayoutId()} (if not 0;
 * this runs {@link #initViews()}), takes the presenter from {@link #providePresenter()} once and
 * attaches it, then runs {@link #initView()}, {@link #initEvents()}, {@link #initListener()},
 * {@link #initListeners()}, {@link #initData()}, {@link #onAttachedContent()} and
 * {@link #onViewReady()}; onDestroy detaches it. Pages implement the hooks they use.
 */
public abstract class MvpActivity extends SoraActivity implements MvpView {

    private MvpPresenter presenter;

    protected abstract int getLayoutId();

    @NonNull
    public abstract MvpPresenter createPresenter();

    /** The presenter this page attaches; by default {@link #createPresenter()}. */
    @NonNull
    public MvpPresenter providePresenter() {
        return createPresenter();
    }

    protected void initView() {
    }

    protected void initEvents() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void initData() {
    }

    protected void onAttachedContent() {
    }

    /** Runs last in onCreate, when views, presenter and data are set up; nothing by default. */
    protected void onViewReady() {
    }

    /** Whether the base toolbar stays shown above the page's layout. */
    protected boolean isTitleBarVisible() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 means the page has no layout of its own yet.
        if (getLayoutId() != 0 && isTitleBarVisible()) {
            setContentView(getLayoutId());
        } else if (getLayoutId() != 0) {
            // The View overload keeps the page's own layout, without SoraActivity's toolbar wrapper.
            setContentView(LayoutInflater.from(this).inflate(getLayoutId(), null));
            initViews();
        }
        presenter = providePresenter();
        presenter.attachView(this);
        initView();
        initEvents();
        initListener();
        initListeners();
        initData();
        onAttachedContent();
        onViewReady();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView(false);
        }
        super.onDestroy();
    }

    /** The presenter attached in onCreate. */
    public MvpPresenter getPresenter() {
        return presenter;
    }

    /** The presenter attached in onCreate. */
    public MvpPresenter obtainPresenter() {
        return presenter;
    }

    /** The presenter attached in onCreate. */
    public MvpPresenter getMvpPresenter() {
        return presenter;
    }

    /** A change of the page's loading state; nothing by default. */
    public void onStateChanged(int state) {
    }

    /** A request to load the page again; nothing by default. */
    public void onRefresh() {
    }

    /** Upload or load progress in percent; nothing by default. */
    public void onProgressChanged(int progress) {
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
