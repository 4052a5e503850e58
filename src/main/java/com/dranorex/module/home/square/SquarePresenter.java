package com.dranorex.module.home.square;

import com.evmeto.module.base.mvp.MvpRxPresenter;

/**
 * 广场Presenter
 */
public class SquarePresenter extends MvpRxPresenter<ISquareContract.IView> implements
        ISquareContract.IPresenter {
}
