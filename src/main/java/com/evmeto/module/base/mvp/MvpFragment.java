package com.evmeto.module.base.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evmeto.module.base.SoraFragment;

/**
 * Fragment driven by a presenter: the presenter is made in onCreate, attached once the view
 * exists (then {@link #initData()} runs) and detached when the view goes.
 */
public abstract class MvpFragment extends SoraFragment implements MvpView {

    private MvpPresenter presenter;

    public abstract MvpPresenter createMvpPresenter();

    protected abstract void initView();

    protected abstract void initData();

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
    }

    @Override
    public void onDestroyView() {
        presenter.detachView(false);
        super.onDestroyView();
    }

    public MvpPresenter getPresenter() {
        return presenter;
    }
}
