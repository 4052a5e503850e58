/*
 * Activity for choosing a location, built on the MVP base class. providePresenter delegates to
 * createPresenter, which builds a new SelectLocationPresenter on each call. The view and data
 * setup hooks are empty, and the layout id returned is 0.
 */
package com.evmeto.tribe.module.publish.ui.activity;

import android.support.annotation.NonNull;

import com.evmeto.module.base.mvp.MvpActivity;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.tribe.module.publish.contract.ISelectLocationContract;
import com.evmeto.tribe.module.publish.presenter.SelectLocationPresenter;

/**
 * 选择位置的Activity
 */
public class SelectLocationActivity
        extends MvpActivity
        implements  ISelectLocationContract.IView{

    @NonNull
    @Override
    public MvpPresenter providePresenter() {
        return createPresenter();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @NonNull
    public ISelectLocationContract.IPresenter createPresenter() {
        return new SelectLocationPresenter();
    }
}
