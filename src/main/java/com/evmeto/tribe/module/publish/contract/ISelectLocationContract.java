/*
 * Declares empty MVP view and presenter interfaces, the presenter typed to that view.
 */
package com.evmeto.tribe.module.publish.contract;

import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.base.mvp.MvpView;

public interface ISelectLocationContract {
    interface IView extends MvpView {

    }

    interface IPresenter extends MvpPresenter<IView> {

    }
}
