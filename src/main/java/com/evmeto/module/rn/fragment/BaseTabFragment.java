/*
 * Defers building a tab's real content until the tab is first shown to the user. onCreateView
 * inflates a placeholder holding a ViewStub and registers a listener on it. When
 * setUserVisibleHint reports the tab visible and the stubInflated flag is still false, it sets the
 * stub's layout from getLayoutRes and makes the stub visible on the UI thread. That inflates the
 * layout and makes the listener call the subclass's initContentView. The flag is reset in
 * onCreateView and onDestroyView, so each new view can inflate once.
 */
package com.evmeto.module.rn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.evmeto.module.debug.R;
import com.facebook.react.bridge.UiThreadUtil;

public abstract class BaseTabFragment extends Fragment {

    private ViewStub viewStub;
    /**
     * True once inflation has been requested or done, since a ViewStub can inflate only once per
     * view.
     */
    private boolean stubInflated;

    protected Context activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // 每次调用生命周期都当做一次新的开始
        stubInflated = false;
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_stub, container, false);
        viewStub = (ViewStub) rootView.findViewById(R.id.viewStub);
        viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                stubInflated = true;
                // viewStub已初始化完毕,填充由子类实现
                initContentView(inflated, savedInstanceState);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // 视图销毁时,将标志位重置
        stubInflated = false;
        super.onDestroyView();
    }

    /**
     * 初始化contentView,子类由此方法负责对内容进行填充
     */
    protected abstract void initContentView(View inflate, Bundle savedInstanceState);


    protected boolean isStubInflated() {
        return stubInflated;
    }

    /**
     * 子类需提供布局的id
     */
    protected abstract int getLayoutRes();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Setting the flag before posting keeps repeated visible hints from queuing more
        // inflations.
        if (isVisibleToUser && !stubInflated) {
            stubInflated = true;
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // viewStub处于不可见状态时将其填充
                    viewStub.setLayoutResource(getLayoutRes());
                    viewStub.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
