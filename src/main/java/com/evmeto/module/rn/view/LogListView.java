/*
 * Shows the log entries of one type from RnLogManager in a RecyclerView. History is fetched in
 * pages going back from the oldest shown entry whenever the top comes into view, while live
 * entries arrive through LogListener and are appended. Entries that arrive before the first page
 * has loaded wait in pendingLogs and are placed after that page. The filter text limits both
 * queried and live entries, and the highlight text is handed to the adapter as its keyword.
 * Auto-scroll state is shared through RnLogManager and AutoScrollChangedEvent, and on detach the
 * listener registration and any running load are dropped.
 */
package com.evmeto.module.rn.view;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.evmeto.module.debug.R;
import com.evmeto.module.rn.adapter.LogAdapter;
import com.evmeto.module.rn.data.BaseLog;
import com.evmeto.module.rn.event.AutoScrollChangedEvent;
import com.evmeto.module.rn.listener.LogListener;
import com.evmeto.module.rn.manager.RnLogManager;
import com.orhanobut.logger.MasterLog;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LogListView extends FrameLayout implements LogListener {
    private static final String logTag = "ReactLog";
    private boolean autoScroll;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LogAdapter adapter;
    /**
     * loading blocks overlapping page loads; allLoaded stops anchored queries after a short page;
     * loaded turns true when the first page arrives and decides whether live entries are shown or
     * buffered.
     */
    private boolean loading;
    private boolean allLoaded;
    private boolean loaded;
    private List<BaseLog> pendingLogs = new LinkedList<>();
    private List<BaseLog> logs = new LinkedList<>();
    private Subscription loadSubscription;
    private RnLogManager logManager;
    private String filterTag;
    private String filterLevel;
    private Context context;
    private int type;

    public LogListView(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
        initView();
    }

    private void initView() {
        logManager = RnLogManager.getInstance();

        autoScroll = logManager.getAutoScroll();
        logManager.addListener(this);
        inflate(context, R.layout.rn_debug_log_container_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_list);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        layoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LogAdapter(context, logs, type);
        recyclerView.setAdapter(adapter);

        filterTag = logManager.getFilterText();
        filterLevel = logManager.getHighlightText();

        // Log types 2, 3 and 4 get a divider between rows and lose the list padding.
        if (type == 2 || type == 3 || type == 4) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.rn_debug_divider_vertical));
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setPadding(0, 0, 0, 0);
        }

        //滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Stopping where no further downward scroll is possible turns auto-scroll on,
                    // and any drag turns it off; both are saved in the manager.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //停止状态
                        if (!LogListView.this.recyclerView.canScrollVertically(1)) {
                            //到底
                            autoScroll = true;
                            logManager.setAutoScroll(autoScroll);

                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        //拖动状态
                        autoScroll = false;
                        logManager.setAutoScroll(autoScroll);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                RecyclerView.LayoutManager manager = rv.getLayoutManager();
                // Asks for an older page whenever the first adapter item is laid out, meaning the
                // top is visible; loadMore ignores calls while a load is running.
                if (manager.getItemCount() > 0) {
                    View view = manager.findViewByPosition(0);
                    if (view != null) {
                        loadMore();
                    }
                }
            }
        });

        reload();
    }

    private void scrollToBottom() {
        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Starts over: drops shown and buffered entries, resets allLoaded, passes the highlight text
     * to the adapter and queries with no anchor. loaded is not reset here, so onLogStarted clears
     * it first to get buffering.
     */
    private void reload() {
        pendingLogs.clear();
        logs.clear();
        allLoaded = false;
        adapter.setKeyword(filterLevel);
        adapter.notifyDataSetChanged();
        loadLogs(null, type, filterTag);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        // Remove-then-add keeps a single registration, because the constructor already added this
        // view.
        logManager.removeListener(this);
        logManager.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Cancelling the load keeps its result from reaching the list after detach.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        logManager.removeListener(this);
    }

    public void onEventMainThread(AutoScrollChangedEvent event) {
        // Acts only on a change; turning auto-scroll on jumps to the last entry.
        if (autoScroll != event.autoScroll) {
            autoScroll = event.autoScroll;
            if (autoScroll) {
                scrollToBottom();
            }
        }
    }

    @Override
    public void onLogAdded(BaseLog log) {
        // Entries of another type, or not matching filterTag, are ignored. Before the first page
        // arrives they are buffered so that they end up below the history page.
        if (log.logType == type && log.matchesFilter(filterTag)) {
            if (loaded) {
                logs.add(log);
                adapter.notifyItemInserted(logs.size() - 1);
                if (autoScroll) {
                    scrollToBottom();
                }
            } else {
                pendingLogs.add(log);
            }
        }
    }

    @Override
    public void onLogStarted() {
        // A new logging session re-reads the filter and highlight text and clears loaded, so live
        // entries are buffered until the fresh first page lands.
        filterTag = logManager.getFilterText();
        filterLevel = logManager.getHighlightText();
        loaded = false;
        allLoaded = false;
        reload();
    }

    @Override
    public void onLogStopped() {
        // Only the shown list is cleared, and any pending load is cancelled.
        logs.clear();
        adapter.notifyDataSetChanged();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
    }

    private void loadLogs(final BaseLog log, final int type, final String filter) {
        // A null anchor always queries, while an anchored page query is skipped once allLoaded is
        // set. Any earlier load is cancelled, so only the latest result reaches the list.
        if (log == null || !allLoaded) {
            if (loadSubscription != null) {
                loadSubscription.unsubscribe();
            }

            loading = true;
            Observable<List<BaseLog>> observable = Observable.create(new Observable.OnSubscribe<List<BaseLog>>() {
                @Override
                public void call(Subscriber<? super List<BaseLog>> subscriber) {
                    emitLogs(subscriber);
                }

                public void emitLogs(Subscriber<? super List<BaseLog>> subscriber) {
                    // The anchor is the oldest shown entry, or null for the newest page, passed
                    // along with the list type and the filter text.
                    List<BaseLog> allLogs = RnLogManager.getInstance().queryLogs(log, type, filter);
                    subscriber.onNext(allLogs);
                    subscriber.onCompleted();
                }
            });

            observable.subscribeOn(Schedulers.io());
            observable.subscribeOn(AndroidSchedulers.mainThread());

            loadSubscription = observable.subscribe(new Observer<List<BaseLog>>() {
                @Override
                public void onCompleted() {
                    loadSubscription = null;
                    loading = false;
                }

                @Override
                public void onError(Throwable e) {
                    loadSubscription = null;
                    loading = false;
                    MasterLog.a(logTag, e);
                }

                @Override
                public void onNext(List<BaseLog> logs) {
                    appendLogs(logs);
                }

                public void appendLogs(List<BaseLog> logs) {
                    boolean firstPage = !loaded;
                    loaded = true;
                    // A page shorter than 50 entries marks the history as exhausted; for example,
                    // 30 results set allLoaded, and later scrolls to the top stop querying.
                    if (logs.size() < 50) {
                        allLoaded = true;
                    }

                    // Older history goes in front. On the first page the buffered live entries
                    // follow it: page [x, y, z] with pending [A, B] gives [x, y, z, A, B].
                    LogListView.this.logs.addAll(0, logs);
                    if (firstPage) {
                        LogListView.this.logs.addAll(pendingLogs);
                        pendingLogs.clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Anchors on logs.get(0), the oldest shown entry, or on null when the list is empty.
     */
    public void loadMore() {
        if (!loading) {
            BaseLog log;
            if (logs.size() > 0) {
                log = logs.get(0);
            } else {
                log = null;
            }

            loadLogs(log, type, filterTag);
        }
    }
}
