package com.evmeto.tribe.module.publish.presenter;

import com.evmeto.module.base.mvp.MvpRxPresenter;
import com.evmeto.tribe.module.publish.contract.ISelectLocationContract;

/**
 * Presenter of the location page; its contract declares nothing beyond the view binding.
 */
public class SelectLocationPresenter extends MvpRxPresenter<ISelectLocationContract.IView>
        implements ISelectLocationContract.IPresenter {
}
