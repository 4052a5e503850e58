/*
 * Pairs an empty view interface and an empty presenter interface for the square screen on top of
 * the MVP base types.
 */
package com.dranorex.module.home.square;

import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.base.mvp.MvpView;

/**
 * 广场IContract
 */
public interface ISquareContract {
    interface IView extends MvpView {

    }

    interface IPresenter extends MvpPresenter<IView> {


    }
}
