package com.evmeto.module.base.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evmeto.module.base.SoraFragment;

/**
 * Fragment driven by a presenter: the presenter is made in onCreate, attached once the view
 * exists (then {@link #initData()} runs) and detached when the view goes. The first time the
 * fragment is both shown to the user and has its view, {@link #onLazyLoad()} runs; each later
 * showing runs {@link #onFragmentVisible()}.
 */
public abstract class MvpFragment extends SoraFragment implements MvpView {

    private MvpPresenter presenter;
    private boolean lazyLoaded;

    public abstract MvpPresenter createMvpPresenter();

    protected void initView() {
    }

    protected void initData() {
    }

    /** Runs once, the first time the fragment is visible with its view. */
    protected void onLazyLoad() {
    }

    /** Runs each time the fragment is shown again after its lazy load. */
    public void onFragmentVisible() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createMvpPresenter();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);
        initData();
        if (getUserVisibleHint()) {
            dispatchVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            dispatchVisible();
        }
    }

    private void dispatchVisible() {
        if (!lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
        } else {
            onFragmentVisible();
        }
    }

    @Override
    public void onDestroyView() {
        lazyLoaded = false;
        presenter.detachView(false);
        super.onDestroyView();
    }

    public MvpPresenter getPresenter() {
        return presenter;
    }
}
