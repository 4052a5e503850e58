/*
 * Shows the square tab as a native page whose status view is always put in its empty state, with a
 * SquarePresenter supplied through the MVP base.
 */
package com.dranorex.module.home.square;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.module.base.mvp.MvpFragment;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.home.R;
import com.dranorex.DYStatusView;

public class SquareFragment extends MvpFragment implements ISquareContract.IView {

    /**
     * The MVP base calls this to get its presenter, and newPresenter is the single place that
     * picks the implementation.
     */
    @Override
    public MvpPresenter createMvpPresenter() {
        return newPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The view is inflated without attaching it, so the fragment manager adds it to the
            // container.
            final View view = inflater.inflate(R.layout.fragment_square, container, false);
            DYStatusView dyStatusView = view.findViewById(R.id.dy_status_view);
            dyStatusView.showEmpty();
        return view;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    public ISquareContract.IPresenter newPresenter() {
        return new SquarePresenter();
    }

    public static SquareFragment newInstance() {
        return new SquareFragment();
    }

}
