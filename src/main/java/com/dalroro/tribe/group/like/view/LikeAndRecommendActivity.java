/*
 * Screen that shows the likes-and-recommends list in a RecyclerView inside a pull-to-refresh
 * layout, with a status view for the empty case. The presenter comes from createPresenter and is
 * asked for the first page once the content is attached. Pulling down calls loadFirstPage again,
 * and reaching the end calls loadNextPage. The presenter answers through showList or appendList
 * with the rows, and through the show methods to stop the indicators and toggle the empty view.
 * The no-more-data flag is set when an appended page is empty and cleared when a refresh finishes.
 */
package com.dalroro.tribe.group.like.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalroro.tribe.group.like.adapter.LikeAndRecommendAdapter;
import com.dalroro.tribe.group.like.contract.LikeAndRecommendContract;
import com.dalroro.tribe.group.like.info.LikeAndRecommendInfo;
import com.dalroro.tribe.group.like.presenter.LikeAndRecommendPresenter;
import com.dranorex.DYStatusView;
import com.dranorex.module.group.R;
import com.evmeto.lib.libpullupanddown.DYRefreshLayout;
import com.evmeto.module.base.mvp.MvpActivity;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The likes and recommends list: pull to refresh, scroll to the end for the next page.
 */
public class LikeAndRecommendActivity extends MvpActivity implements LikeAndRecommendContract.IView,
        OnRefreshListener, OnLoadMoreListener {

    private DYRefreshLayout refreshLayout;
    private DYStatusView statusView;
    private LikeAndRecommendAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, LikeAndRecommendActivity.class);
        // From a non-Activity context, such as the application, NEW_TASK is added, because Android
        // requires it to start an activity outside an existing task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return new LikeAndRecommendPresenter();
    }

    @Override
    protected boolean isTitleBarVisible() {
        // The layout carries its own back button, so the base title bar is hidden.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_like_and_recommend_group;
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.like_and_recommend_refresh);
        statusView = findViewById(R.id.like_and_recommend_status_view);
        RecyclerView listView = findViewById(R.id.like_and_recommend_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; rows arrive only through showList and appendList.
        adapter = new LikeAndRecommendAdapter(this, new ArrayList<LikeAndRecommendInfo>());
        listView.setAdapter(adapter);
        // Load-more stays enabled; it stops firing only after setNoMoreData(true).
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The first page is requested as soon as the content is attached, without waiting for a pull.
     */
    @Override
    protected void onAttachedContent() {
        ((LikeAndRecommendContract.IPresenter) getMvpPresenter()).loadFirstPage();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        ((LikeAndRecommendContract.IPresenter) getMvpPresenter()).loadFirstPage();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        ((LikeAndRecommendContract.IPresenter) getMvpPresenter()).loadNextPage();
    }

    /**
     * Replaces every row with a first page and redraws the whole list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void showList(List<LikeAndRecommendInfo> data) {
        adapter.clear();
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void appendList(List<LikeAndRecommendInfo> data) {
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
        refreshLayout.setNoMoreData(data.isEmpty());
    }

    @Override
    public void showRefreshing(boolean show) {
        if (!show) {
            refreshLayout.finishRefresh();
            refreshLayout.setNoMoreData(false);
        }
    }

    @Override
    public void showLoading(boolean show) {
        if (!show) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showEmpty(boolean show) {
        if (show) {
            statusView.showEmpty();
        } else {
            statusView.hide();
        }
    }
}
