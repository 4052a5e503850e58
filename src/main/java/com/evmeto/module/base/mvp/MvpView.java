package com.evmeto.module.base.mvp;

/**
 * Marker interface for views driven by an MvpPresenter.
 */
public interface MvpView {
}
