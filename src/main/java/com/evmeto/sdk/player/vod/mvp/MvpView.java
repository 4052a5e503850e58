package com.evmeto.sdk.player.vod.mvp;

/**
 * Marker interface for views driven by an MvpPresenter.
 */
public interface MvpView {

}
