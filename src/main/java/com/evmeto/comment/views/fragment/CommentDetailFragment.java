/*
 * Shows the paged comment list for one content id in a pull-to-refresh RecyclerView. The list has
 * an optional host header row, a comment bar row showing the total, an optional block of skipped
 * floors and one inserted advert. Requests go out through CommentListPresenter and
 * CommentLikePresenter, and their results come back through the CommentDetailView and
 * CommentLikeView callbacks, where showCommentList and setCommentCount rebuild or extend the
 * shared items list and notify the adapter. The pageNum field ties each response to its request:
 * it is reset to 1 before a reload, read by every callback to tell a fresh load from an appended
 * page, and advanced after each delivered page. A broadcast receiver registered in onCreate
 * patches items and commentCount in place when comments or replies are posted or deleted or the
 * login state changes, and the running count is pushed to an external ICommentCallBack.
 */
package com.evmeto.comment.views.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.R;
import com.evmeto.comment.adapter.viewholder.BaseAdvertItem;
import com.evmeto.comment.adapter.viewholder.CommentDetailHeaderItem;
import com.evmeto.comment.adapter.viewholder.CurrencyParentItem;
import com.evmeto.comment.adapter.viewholder.ReplyItem;
import com.evmeto.comment.bean.AccountBannedBean;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.bean.CommentDetailHeaderBean;
import com.evmeto.comment.bean.CurrencyBean;
import com.evmeto.comment.data.LoginUserManager;
import com.evmeto.comment.listener.BaseItemMultiClickListener;
import com.evmeto.comment.presenter.CommentLikePresenter;
import com.evmeto.comment.presenter.CommentListPresenter;
import com.evmeto.comment.presenter.iview.CommentDetailView;
import com.evmeto.comment.presenter.iview.CommentLikeView;
import com.evmeto.comment.utils.ToastUtil;
import com.evmeto.comment.views.AccountBannedActivity;
import com.evmeto.comment.views.CommentPublisherActivity;
import com.evmeto.comment.views.CommentReportActivity;
import com.evmeto.comment.views.HotCommentActivity;
import com.evmeto.previewimage.module_image_preview.widget.ActionSelectorDialog;
import com.evmeto.comment.widget.CommonSdkDialog;
import com.evmeto.comment.widget.StateLayout;
import com.evmeto.comment.widget.ToastDialog;
import com.evmeto.comment.widget.multitypeadapter.MultiTypeAdapter;
import com.evmeto.comment.widget.multitypeadapter.base.OnItemClickListener;
import com.evmeto.comment.widget.spannable.utils.SpannableParserHelper;
import com.evmeto.commentbridge.callback.ICommentCallBack;
import com.evmeto.commentbridge.callback.ICommentHandler;
import com.evmeto.commentbridge.callback.IRefreshListener;
import com.evmeto.lib.libpullupanddown.DYPullFooter;
import com.evmeto.lib.libpullupanddown.DYPullHeader;
import com.evmeto.lib.libpullupanddown.DYRefreshLayout;
import com.evmeto.ybutil.YbConvertUtil;
import com.evmeto.ybutil.YbNetUtil;
import com.evmeto.ybutil.YbScreenUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.orhanobut.logger.MasterLog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the listener and view interfaces itself, so every callback below reads and writes the
 * same fields (items, pageNum, commentCount, commentBar) directly.
 */
public class CommentDetailFragment extends Fragment implements View.OnClickListener, BaseItemMultiClickListener, CommentDetailView, CommentLikeView,
        OnItemClickListener, ICommentHandler, OnLoadMoreListener, OnRefreshListener {
    /**
     * Sent with every request and compared with the feed_id extra of broadcasts; readArguments
     * overwrites the empty default with the bundle value, which is null if the key is absent.
     */
    private String modelId = "";//当前页面id
    private StateLayout stateLayout;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * Backing list passed to the adapter; positions given by the adapter callbacks are indexes
     * into it, and each mutation here is followed by a notify call.
     */
    private ArrayList<Object> items = new ArrayList<>();//评论数据
    /**
     * Adverts waiting to be placed into items; cleared on each first page, and an entry is placed
     * at most once because its selected flag is set on insertion.
     */
    private ArrayList<Object> ads = new ArrayList<>();//广告数据
    private DYRefreshLayout refreshLayout;
    private String feedUid = "";
    /**
     * Stays "0" unless the bundle holds a non-null news_id, which only the four-argument
     * newInstance writes.
     */
    private String newsId = "0";
    /**
     * Floor to jump to after the first page; 0 means none, and it is reset to 0 once the search
     * has run.
     */
    private int floorNum = 0;//楼层编号
    private int pageNum;//加载页数
    private CommentLikePresenter likePresenter;
    private CommentListPresenter listPresenter;
    /**
     * Row whose highlight was cleared by item callback type 6; the scroll listener refreshes it
     * once scrolling goes idle, and -1 means nothing is pending.
     */
    private int highlightPosition = -1;//待刷新的高亮位置
    /**
     * Exposure set: distinct rows reported through item callback type 7, capped at 5 entries and
     * cleared by reloadComments.
     */
    private ArrayList<Object> selectedComments = new ArrayList<>();
    private Map<String, String> params = new HashMap<>();//曝光参数 pos位置, business_id当前页面id
    /**
     * Read once in initView; setEnableRefresh writes it only while the refresh layout does not yet
     * exist, and the same holds for enableLoadMore.
     */
    private boolean enableRefresh = true;//是否允许下拉刷新
    private boolean enableLoadMore = true;//是否允许加载更多
    private IRefreshListener refreshListener;
    private ICommentCallBack commentCallBack;//评论数回调给外部
    /**
     * Set from the server total on each first page, then adjusted locally by broadcasts and
     * deletions; it can drop below zero, which updateCommentCount clamps to 0 before reporting.
     */
    private long commentCount;//评论总条数
    /**
     * Index of the last row of the fixed top block; header plus bar gives 1, bar plus empty
     * placeholder also gives 1. Exposure tracking counts only rows after it.
     */
    private int headerEndIndex;//头部结束位置
    private CommonSdkDialog deleteDialog;
    private CommonSdkDialog banDeleteDialog;
    private ToastDialog loadingDialog;
    private OnSortDataListener sortListener;//排序结果回调
    /**
     * 0 routes setSortType through the hot-comment request and appends newly posted comments at
     * the bottom; any other value inserts them at index 1.
     */
    private int sortType = 0;
    /**
     * Set by the open-more row and consumed by the next first page, which scrolls to the bar row.
     */
    private boolean scrollToBar;//true：需要滚动到评论bar item
    private View headerView;//头部布局
    /**
     * One bar object reused for every load; its text is rewritten in place, so each rebuilt list
     * holds this same instance.
     */
    private CurrencyBean commentBar;//评论bar
    /**
     * Last advert received, kept across loads; a later first page without an ad adds this object
     * back to ads, and its already-set selected flag keeps the loop in showCommentList from
     * inserting it again.
     */
    private ApiLocalPB.Ad advert;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered against the host activity before the view exists and unregistered only in
        // onDestroy, so it stays active while the view is torn down and recreated.
        registerReceiver2();
        // Runs before onCreateView, so ReplyItem in initView is built with modelId, feedUid and
        // newsId already read.
        readArguments();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            modelId = args.getString("model_id");
            feedUid = args.getString("feed_uid");
            floorNum = args.getInt("floor_num");
            if (args.getString("news_id") != null) {
                newsId = args.getString("news_id");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both presenters are attached before the view is returned, so the result of the request
        // started in onViewCreated has a view to report to.
        listPresenter = new CommentListPresenter(0);
        listPresenter.attachView(this);
        likePresenter = new CommentLikePresenter();
        likePresenter.attachView(this);
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // the container.
        View v = inflater.inflate(R.layout.comment_detail_layout, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The first request is a fresh load; the callbacks treat pageNum 1 as replace rather than
        // append.
        pageNum = 1;
        stateLayout.showLoading();
        if (refreshLayout.getRefreshFooter() instanceof DYPullFooter) {
            ((DYPullFooter) refreshLayout.getRefreshFooter()).setBackgroundColor(Color.WHITE);
        }
        if (refreshLayout.getRefreshHeader() instanceof DYPullHeader) {
            ((DYPullHeader) refreshLayout.getRefreshHeader()).setBackgroundColor(Color.WHITE);
        }
        // Overrides the enableLoadMore value just applied in initView, so pull-up cannot fire
        // before the first page; showCommentList turns it back on.
        refreshLayout.setEnableLoadMore(false);
        requestComments();
    }

    @Override
    public void show() {
        // Reloads page 1 without touching the scroll position, unlike refreshToTop.
        reloadComments();
    }

    @Override
    public void hide() {
        if (recyclerView != null) {
            // With a header row present, row 1 is the comment bar after a successful load; without
            // one, row 0 is.
            recyclerView.smoothScrollToPosition(headerView != null ? 1 : 0);
        }
    }

    private void initView(View view) {
        commentBar = new CurrencyBean(CurrencyBean.IS_SINGLE_DATA, CurrencyBean.ALL_COMMENT_BAR, "");
        recyclerView = (RecyclerView) view.findViewById(R.id.ls_dynamic);
        /**注册帖子类型*/
        adapter.register(CurrencyBean.class, new CurrencyParentItem());
        // The binder receives the headerView value held at this moment; a later setHeaderView
        // changes the field that headerCount and showCommentList read, but not the value already
        // handed to this binder.
        adapter.register(CommentDetailHeaderBean.class, new CommentDetailHeaderItem(headerView));
        adapter.register(ApiLocalPB.Comment.class, new ReplyItem(getContext(), this, modelId, feedUid, newsId, false));
        adapter.register(ApiLocalPB.Ad.class, new BaseAdvertItem(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // No item animator, so highlight toggles via notifyItemChanged redraw in place without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);
        adapter.setOnItemClickListener(this);

        refreshLayout = (DYRefreshLayout) view.findViewById(R.id.find_recommend_refresh);
        stateLayout = (StateLayout) view.findViewById(R.id.state_layout);
        MasterLog.g("CommentDetailFragment", "CommentDetailFragment initView");
        ClassicsHeader header = new ClassicsHeader(getActivity());
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableRefresh(enableRefresh);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setRefreshFooter(new DYPullFooter(getActivity()));
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadMore(enableLoadMore);
        refreshLayout.setEnableOverScrollBounce(true);
        // Retry from the error or empty state shows loading, blocks pull-up until data arrives,
        // and reloads page 1 from the top.
        stateLayout.setOnViewRefreshListener(new StateLayout.OnViewRefreshListener() {
            @Override
            public void onRefresh() {
                stateLayout.showLoading();
                refreshLayout.setEnableLoadMore(false);
                refreshToTop();
            }
        });
        // One loading dialog shared by the delete and ban flows; the presenter result callbacks
        // dismiss it.
        loadingDialog = new ToastDialog.Builder(getContext()).build();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Deferred refresh of the row un-highlighted by callback type 6, done only
                        // when scrolling stops, so the rebind does not happen mid-scroll.
                        if (highlightPosition != -1) {
                            adapter.notifyItemChanged(highlightPosition);
                            highlightPosition = -1;
                        }
                        break;
                }
            }
        });
        // Lets the state layout take part in nested scrolling with an enclosing scrolling parent.
        ViewCompat.setNestedScrollingEnabled(stateLayout, true);
    }

    /**
     * 滚动到指定的评论item
     */
    private void scrollToComment(final int position, int count, final int total) {
        // position indexes items, count is the 1-based rank of the target among comments with a
        // non-zero floor, and total is the comment count of the fetched page.
        recyclerView.scrollToPosition(position);
        final Rect rect = new Rect();
        recyclerView.getGlobalVisibleRect(rect);
        final int distance;
        if (getContext() != null) {
            // Near either end the jump alone is used: with total 20, count 19 exceeds 18 and takes
            // this branch, as does count 2, while count 10 takes the delayed path.
            if (count < 3 || count > (total - 2)) {
                if (items.get(position) instanceof ApiLocalPB.Comment) {
                    ((ApiLocalPB.Comment) items.get(position)).setHighlighted(true);
                    adapter.notifyItemChanged(position);
                }
                if (count > (total - 2)) {
                    // Near the end a one-pixel upward scroll follows the jump.
                    recyclerView.scrollBy(0, -1);
                }
            } else {
                // Visible height of the list minus 50dp, e.g. a 1000px-tall list at 50dp = 150px
                // gives 850.
                distance = rect.bottom - rect.top - YbScreenUtil.dp2px(50.0f);
                try {
                    // After 100 ms the list moves up by distance, then after another 250 ms
                    // smoothly back down by half of it, a net upward shift of distance / 2, and
                    // only then is the row highlighted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollBy(0, -distance);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.smoothScrollBy(0, distance / 2);
                                    if (items.get(position) instanceof ApiLocalPB.Comment) {
                                        ((ApiLocalPB.Comment) items.get(position)).setHighlighted(true);
                                        adapter.notifyItemChanged(position);
                                    }
                                }
                            }, 250);
                        }
                    }, 100);
                } catch (IllegalStateException e) {
                    // If posting throws IllegalStateException the row is only rebound, without
                    // being marked highlighted.
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        // With an empty list no request goes out and the footer is released at once, so pageNum
        // does not advance.
        if (items.size() != 0) {
            requestComments();
        } else {
            layout.finishLoadMore();
        }
    }

    private void requestComments() {
        // Always passes 0 for the floor, unlike showHotComments and onDeleteClick, which pass
        // floorNum.
        listPresenter.fetchCommentList(modelId, feedUid, pageNum, 0, newsId, sortType);
    }

    /**
     * @param sortType     排序方式
     * @param sortListener 结果回调
     */
    public void setSortType(int sortType, OnSortDataListener sortListener) {
        this.sortType = sortType;
        this.pageNum = 1;
        this.sortListener = sortListener;
        // Sort 0 first requests hot comments; showHotComments then issues the list request, so
        // both branches end in showCommentList or setCommentCount, where sortListener is told the
        // outcome.
        if (this.sortType == 0) {
            listPresenter.fetchHotComments(pageNum, modelId, feedUid, newsId);
        } else {
            listPresenter.fetchCommentList(modelId, feedUid, pageNum, 0, newsId, sortType);
        }
    }

    @Override
    public void showCommentList(ApiLocalPB.CommentListData cld) {
        // Every delivered page re-enables pull-up; the end-of-data check below may turn it off
        // again for a single-page result.
        refreshLayout.setEnableLoadMore(true);
        // A first page replaces everything, including placed adverts, and resets the no-more-data
        // footer left by an earlier load.
        if (pageNum == 1) {
            items.clear();
            ads.clear();
            refreshLayout.setNoMoreData(false);
            refreshLayout.finishRefresh();
            if (sortListener != null) {
                sortListener.onSortResult(sortType, true);
            }
        }
        if (cld != null && cld.getCommentList() != null) {
            // Server total replaces the locally adjusted count.
            commentCount = cld.getTotal();
            if (commentCallBack != null) {
                commentCallBack.onProgress(commentCount);
            }

            if (pageNum == 1) {
                stateLayout.showContent();
                // Top block order is header row (when a header view is set), then the bar, then an
                // empty placeholder when the total is 0.
                if (headerView != null) {
                    items.add(new CommentDetailHeaderBean());
                }
                if (commentCount > 0) {
                    commentBar.setExtString("评论（" + YbConvertUtil.formatCount(commentCount) + "）");
                    items.add(commentBar);
                } else {
                    commentBar.setExtString("评论");
                    items.add(commentBar);
                    CurrencyBean container = new CurrencyBean(CurrencyBean.DETAIL_NO_CONTENT);
                    items.add(container);
                }
                // Taken before skipped floors, comments and adverts are added, so it marks the end
                // of the fixed top rows.
                headerEndIndex = items.size() - 1;//记录头部即将结束位置
                // Only warns when the requested floor is absent from this page; the scroll search
                // below still runs.
                checkFloorExists(cld);
                // Skipped-floor rows come before the normal list and are followed by an open-more
                // row that reloads from page 1.
                if (cld.getSkipList() != null && cld.getSkipList().size() > 0) {
                    items.addAll(cld.getSkipList());
                    items.add(new CurrencyBean(CurrencyBean.OPEN_MORE));
                }
                items.addAll(cld.getCommentList());
                //控制广告位置
                if (cld.getAd() != null && cld.getHasAd()) {
                    advert = cld.getAd();
                    // Worked example: location 3 with a header gives 3 + 2 = 5; the loop below
                    // inserts at 5 - 1 = 4, after rows 0 to 3.
                    int adsIndex = advert.getLocation() + headerCount();
                    //广告位置不大于0时后移一位
                    adsIndex = advert.getLocation() <= 0 ? adsIndex + 1 : adsIndex;
                    // With a skipped-floor block present, locations above 3 move down one more
                    // row.
                    if (cld.getSkipList() != null && cld.getSkipList().size() > 0 && advert.getLocation() > 3) {
                        adsIndex += 1;
                    }
                    // The location now holds the 1-based insertion index, so the object carries
                    // the adjusted value from here on.
                    advert.setLocation(adsIndex);
                }
                if (advert != null) {
                    ads.add(advert);
                }
            } else {
                items.addAll(cld.getCommentList());
            }
            // Runs on every page: an advert whose index is not yet below items.size() waits until
            // later pages make the list long enough, then is inserted once.
            for (int i = 0; i < ads.size(); i++) {
                if (ads.get(i) instanceof ApiLocalPB.Ad && !((ApiLocalPB.Ad) ads.get(i)).isSelected() && ((ApiLocalPB.Ad) ads.get(i)).getLocation() < items.size() && ((ApiLocalPB.Ad) ads.get(i)).getLocation() > 0) {
                    items.add(((ApiLocalPB.Ad) ads.get(i)).getLocation() - 1, ads.get(i));
                    ((ApiLocalPB.Ad) ads.get(i)).setSelected(true);
                }
            }
            // pageNum is rewritten before the pageNum == 1 check below, so the floor and bar
            // scrolls run only when the skip page is 1 or absent.
            if (floorNum != 0) {
                if (cld.getSkipPage() <= 0) {
                    pageNum = 1;
                } else {
                    pageNum = cld.getSkipPage();
                }
            }
            adapter.notifyDataSetChanged();
            if (pageNum == 1) {
                if (refreshListener != null) {
                    refreshListener.onRefresh(true);
                }
                //滚动到指定楼层
                if (floorNum != 0) {
                    // Counts comments with a non-zero floor in list order, so count is the
                    // target's rank among them, passed to scrollToComment.
                    int pos = 0;
                    int count = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof ApiLocalPB.Comment && ((ApiLocalPB.Comment) items.get(i)).getFloor() != 0) {
                            count += 1;
                            if (((ApiLocalPB.Comment) items.get(i)).getFloor() == floorNum) {
                                pos = i;
                                scrollToComment(pos, count, cld.getCommentList().size());
                                break;
                            }
                        }
                    }
                    // Cleared whether or not the floor was found, so later loads never jump again.
                    floorNum = 0;
                }
                if (scrollToBar) {
                    scrollToBar = false;
                    // Finds the bar by its type and extType rather than by index, since the header
                    // row may or may not precede it.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof CurrencyBean && ((CurrencyBean) items.get(i)).type == CurrencyBean.IS_SINGLE_DATA &&
                                ((CurrencyBean) items.get(i)).extType == CurrencyBean.ALL_COMMENT_BAR) {
                            recyclerView.scrollToPosition(i);
                            break;
                        }
                    }
                }
            }
        }
        // Releases the footer before the end check, so a setNoMoreData call below applies to a
        // settled footer.
        refreshLayout.finishLoadMore();
        if (cld != null) {
            // End of data: total 0, total pages 0, or the page just shown equals total pages. With
            // totalPage 1 on page 1, pull-up is disabled rather than marked finished.
            if (cld.getTotal() == 0 || cld.getTotalPage() == pageNum || cld.getTotalPage() == 0) {
                if (pageNum != 1) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        }
        // Advanced only after a delivered page; setCommentCount leaves it unchanged, so a failed
        // page is requested again on the next pull-up.
        pageNum++;
    }

    private void checkFloorExists(ApiLocalPB.CommentListData cld) {
        if (floorNum > 0) {
            // Runs to size inclusive: reaching i == size means no comment on this page has the
            // floor, so the toast shows and the method returns.
            for (int i = 0; i <= cld.getCommentList().size(); i++) {
                if (i == cld.getCommentList().size()) {
                    ToastUtil.showToast(getContext(), "该评论已经被删除", Toast.LENGTH_SHORT);
                    return;
                }
                ApiLocalPB.Comment c = cld.getCommentList().get(i);
                if (floorNum == c.getFloor()) {
                    return;
                }
            }
        }
    }

    @Override
    public void setCommentCount(int errCode) {
        // The error path keeps already loaded rows on later pages and only releases the footer as
        // failed.
        if (pageNum == 1) {
            refreshLayout.finishRefresh();
            // With a header the top block is rebuilt so the header stays visible, with a
            // placeholder chosen by the code.
            if (headerView != null) {//刷新头部以及评论bar
                items.clear();
                stateLayout.showContent();
                if (headerView != null) {
                    items.add(new CommentDetailHeaderBean());
                }
                commentBar.setExtString("评论");
                items.add(commentBar);
                // errCode 2010 selects the no-content placeholder; any other code selects the
                // error placeholder.
                CurrencyBean container = new CurrencyBean(errCode == 2010 ? CurrencyBean.DETAIL_NO_CONTENT : CurrencyBean.DETAIL_ERROR);
                items.add(container);
                adapter.notifyDataSetChanged();
            } else if (items.size() == 0) {
                items.add(commentBar);
                adapter.notifyDataSetChanged();
                stateLayout.showError();
            }
            if (refreshListener != null) {
                refreshListener.onRefresh(false);
            }
            if (sortListener != null) {
                sortListener.onSortResult(sortType, false);
            }
        } else {
            refreshLayout.finishLoadMore(false);
        }
        // Without a header, errCode 2010 finally switches to the empty state, whichever branch ran
        // above.
        if (errCode == 2010 && headerView == null) {
            stateLayout.showEmpty();
        }
    }

    @Override
    public void onLikeResult(boolean isLike, int position) {
        long likeCount = ((ApiLocalPB.Comment) items.get(position)).getLikes();
        String commentId = ((ApiLocalPB.Comment) items.get(position)).getId();
        // isLike is treated as the state before the toggle: likes 10 with isLike true become 9 and
        // the flag is cleared; with isLike false they become 11 and the flag is set.
        likeCount = isLike ? likeCount - 1 : likeCount + 1;
        for (int i = 0; i < items.size(); i++) {
            // Updates the first comment with the matching id, found by id rather than by position.
            if (items.get(i) instanceof ApiLocalPB.Comment && ((ApiLocalPB.Comment) items.get(i)).getId().equals(commentId)) {
                ((ApiLocalPB.Comment) items.get(i)).setLikes(likeCount);
                ((ApiLocalPB.Comment) items.get(i)).setIsLiked(isLike ? false : true);
                break;
            }
        }
        if (adapter != null) {
            // Only the row at position is rebound.
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void updateLike(final int errno, final String msg, int position) {
        ToastUtil.showToast(getContext(), msg, Toast.LENGTH_SHORT);
        // After the toast, the whole list is rebound 500 ms later, so every like row redraws from
        // the item data.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    public void showHotComments(ApiLocalPB.HotCommentData hotCommentData) {
        if (pageNum == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        listPresenter.fetchCommentList(modelId, feedUid, pageNum, floorNum, newsId, sortType);
    }

    @Override
    public void onDeleteClick() {
        if (pageNum == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore(false);
        }
        listPresenter.fetchCommentList(modelId, feedUid, pageNum, floorNum, newsId, sortType);
    }

    @Override
    public void updateComment(ApiLocalPB.Comment comment, int position, boolean isDel) {
        loadingDialog.dismiss();
        // Starts the deletion request for the same comment straight away; deleteComment shows the
        // loading dialog again.
        deleteComment(comment.getId(), position, isDel);
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
        // Dismisses the dialog opened by the ban flow and shows the ban-failure toast.
        ToastUtil.showToast(getContext(), "封禁失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void updateLikeState(int position, boolean isDel) {
        String commentId;
        long likeCount = 0;
        // isDel picks between the plain-delete and the ban-and-delete success texts.
        if (isDel) {
            ToastUtil.showToast(getContext(), "删除成功", Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(getContext(), "封禁&删除成功", Toast.LENGTH_SHORT);
        }
        loadingDialog.dismiss();
        // Works only when position still points at a comment row; the row is then found again by
        // id before removal.
        if (items.get(position) instanceof ApiLocalPB.Comment) {
            commentId = ((ApiLocalPB.Comment) items.get(position)).getId();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof ApiLocalPB.Comment && ((ApiLocalPB.Comment) items.get(i)).getId().equals(commentId)) {
                    likeCount = ((ApiLocalPB.Comment) items.get(i)).getReplies();
                    items.remove(i);
                    break;
                }
            }
            // The removed comment takes its replies with it: count 10 minus 3 replies minus the
            // comment itself leaves 6.
            commentCount = commentCount - likeCount;
            --commentCount;
            // At zero or below the bar loses its number and an empty placeholder is appended.
            if (commentCount <= 0) {
                commentBar.setExtString("评论");
                CurrencyBean container = new CurrencyBean(CurrencyBean.DETAIL_NO_CONTENT);
                items.add(container);
            } else {
                commentBar.setExtString("评论（" + YbConvertUtil.formatCount(commentCount) + "）");
            }
            adapter.notifyDataSetChanged();
            // Pushes the new total to the external callback, clamped to 0.
            updateCommentCount(modelId);
        }
    }

    @Override
    public void showMessage(String message) {
        loadingDialog.dismiss();
        ToastUtil.showToast(getContext(), message, Toast.LENGTH_SHORT);
    }

    public void clearData(boolean clear) {
        // Empties rows and pending adverts without resetting pageNum or commentCount.
        if (clear) {
            items.clear();
            ads.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private int headerCount() {
        // Number of fixed rows before comments: header and bar, or the bar alone; showCommentList
        // adds it to the advert location.
        return headerView != null ? 2 : 1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops the refresh listener and detaches both presenters so late results do not reach
        // this instance.
        super.onDestroy();
        refreshListener = null;
        if (likePresenter != null) {
            likePresenter.detachView();
        }
        if (listPresenter != null) {
            listPresenter.detachView();
        }
        if (receiver != null) {
            // Pairs with the registration in onCreate, which used the same activity.
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        reloadComments();
    }

    public void refreshToTop() {
        if (recyclerView != null) {
            // Jumps to the first row before reloading, so the new first page shows from the top.
            recyclerView.scrollToPosition(0);
            reloadComments();
        }
    }

    public void reloadComments() {
        // Resets the exposure set with pageNum, so exposure positions restart from 1 after each
        // reload.
        selectedComments.clear();
        pageNum = 1;
        requestComments();
    }

    @Override
    public void onClick(View v) {

    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Only row 0 is rebound; the header row itself is added or dropped at the next first page.
        if (items.size() > 0) {
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onItemMultiClick(final int position, int type, Object o) {
        // comment stays null for non-comment rows; types 1 and 2 dereference it, so they rely on
        // position pointing at a comment row.
        ApiLocalPB.Comment comment = null;
        if (items.get(position) instanceof ApiLocalPB.Comment) {
            comment = (ApiLocalPB.Comment) items.get(position);
        }
        switch (type) {
            case 1: {
                //赞
                if (!listPresenter.isDoubleClick()) {
                    likePresenter.updateLike(comment.getIsLiked(), comment.getId(), position, newsId, modelId);
                }
                break;
            }
            case 2: {
                //评论
                if (!listPresenter.isDoubleClick()) {
                    //跳转到评论页
                    CommentPublisherActivity.startReplyToComment(getActivity(), modelId, comment.getId(), feedUid, position, comment.getNickName(), 102, newsId);
                }
                break;
            }
            case 6:
                //移除高亮
                ((ApiLocalPB.Comment) items.get(position)).setHighlighted(false);
                highlightPosition = position;
                break;
            case 7:
                //item曝光
                boolean isInserted = true;
                // Only rows after the top block count, e.g. headerEndIndex 1 and position 4; once
                // 5 distinct rows are held, further rows are ignored.
                if (position - headerEndIndex > 0 && selectedComments.size() < 5) {
                    for (int m = 0; m < selectedComments.size(); m++) {
                        if (items.get(position).equals(selectedComments.get(m))) {
                            isInserted = false;
                            break;
                        }
                    }
                    if (isInserted) {
                        selectedComments.add(items.get(position));
                        params.clear();
                        // pos is the 1-based order in which the row was first exposed.
                        params.put("pos", selectedComments.size() + "");
                        params.put("business_id", modelId);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(View v, RecyclerView.ViewHolder holder, Object item, final int position) {
        // All item taps share the double-click guard, so rapid repeat taps are dropped.
        if (!listPresenter.isDoubleClick()) {
            ApiLocalPB.Comment comment;
            if (item instanceof CurrencyBean) {
                if (((CurrencyBean) item).type == CurrencyBean.IS_ALL_HOT) {
                    HotCommentActivity.start(getContext(), String.valueOf(modelId), String.valueOf(feedUid), newsId);
                } else if (((CurrencyBean) item).type == CurrencyBean.OPEN_MORE) {
                    // Open-more reloads from page 1 and sets scrollToBar, so the list jumps to the
                    // bar once the page arrives.
                    pageNum = 1;
                    scrollToBar = true;
                    requestComments();
                }
            } else if (item instanceof ApiLocalPB.Ad) {
                onAdClick((ApiLocalPB.Ad) item);
            } else if (item instanceof ApiLocalPB.Comment) {
                comment = (ApiLocalPB.Comment) item;
                showCommentMenu(comment, position);
            }
        }
    }

    @Override
    public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, Object item, int position) {
        return false;
    }

    /**
     * 同步评论数给外部
     */
    public void updateCommentCount(String feedId) {
        // Acts only for this fragment's content id; negative counts are reported as 0.
        if (feedId.equals(modelId)) {
            commentCount = commentCount < 0 ? 0 : commentCount;
            if (commentCallBack != null) {
                commentCallBack.onProgress(commentCount);
            }
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    //用户登录成功处理
                    case "com.douyusdk.login": {
                        // Login and logout are handled the same way: reload page 1 with loading
                        // shown and pull-up blocked.
                        pageNum = 1;
                        //显示loading
                        stateLayout.showLoading();
                        refreshLayout.setEnableLoadMore(false);
                        requestComments();
                        break;
                    }
                    case "com.douyusdk.logout": {
                        pageNum = 1;
                        //显示loading
                        stateLayout.showLoading();
                        refreshLayout.setEnableLoadMore(false);
                        requestComments();
                        break;
                    }
                    //用户发送评论成功处理
                    case "com.evmeto.comment.comment": {
                        byte[] bytes = intent.getByteArrayExtra("dynamic_comment");
                        // A trailing empty placeholder is removed before the new comment is added,
                        // whether or not the feed id matches.
                        if (items.size() != 0) {
                            Object object = items.get(items.size() - 1);
                            if (object instanceof CurrencyBean) {
                                if (((CurrencyBean) object).type == CurrencyBean.DETAIL_NO_CONTENT) {
                                    items.remove(items.size() - 1);
                                }
                            }
                        }
                        try {
                            stateLayout.showContent();
                            ApiPBProto.Comment comment = ApiPBProto.Comment.parseFrom(bytes);
                            // Only a comment for this fragment's content id is shown and counted.
                            if (intent.getStringExtra("feed_id") != null && intent.getStringExtra("feed_id").equals(modelId)) {
                                // Sort 0 appends at the bottom and scrolls there; other sorts
                                // insert at index 1 and scroll to the top.
                                if (sortType == 0) {
                                    items.add(new ApiLocalPB.Comment(comment));
                                } else {
                                    items.add(1, new ApiLocalPB.Comment(comment));
                                }
                                ++commentCount;
                                commentBar.setExtString("评论（" + YbConvertUtil.formatCount(commentCount) + "）");
                                adapter.notifyDataSetChanged();
                                //滚动到新评论
                                if (sortType == 0) {
                                    recyclerView.smoothScrollToPosition(items.size() - 1);
                                } else {
                                    recyclerView.smoothScrollToPosition(0);
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                        }
                        // Runs even when parsing failed, reporting the unchanged count for a
                        // matching feed id.
                        updateCommentCount(intent.getStringExtra("feed_id"));
                        break;
                    }
                    //用户评论回复成功处理
                    case "com.evmeto.comment.reply": {
                        byte[] bytes = intent.getByteArrayExtra("dynamic_reply");
                        try {
                            ApiPBProto.Reply reply = ApiPBProto.Reply.parseFrom(bytes);
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) instanceof ApiLocalPB.Comment) {
                                    if (((ApiLocalPB.Comment) items.get(i)).getId().equals(reply.getCommentId())) {
                                        List<ApiLocalPB.Reply> list = ((ApiLocalPB.Comment) items.get(i)).getCommentReplies();
                                        // The reply is added to a copy, which is then set back on
                                        // the comment, so the original list object is left as it
                                        // was.
                                        List<ApiLocalPB.Reply> mReplyList = new ArrayList<>(list);//拷贝列表数据
                                        mReplyList.add(new ApiLocalPB.Reply(reply));
                                        ((ApiLocalPB.Comment) items.get(i)).setReplies(((ApiLocalPB.Comment) items.get(i)).getReplies() + 1);
                                        ((ApiLocalPB.Comment) items.get(i)).setCommentReplies(mReplyList);
                                    }
                                }
                            }
                            // Incremented for every parsed reply, whether or not a comment in this
                            // list matched.
                            ++commentCount;
                            commentBar.setExtString("评论（" + YbConvertUtil.formatCount(commentCount) + "）");
                            adapter.notifyDataSetChanged();
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                        updateCommentCount(intent.getStringExtra("feed_id"));
                        break;
                    }
                    //用户删除评论成功处理
                    case "com.evmeto.comment.reply.floor.header": {
                        String commentId = intent.getStringExtra("comment_id");
                        // Needs a non-empty comment id and a matching feed id; the count drops by
                        // the removed comment's replies plus one, e.g. 8 minus 2 minus 1 gives 5.
                        if (commentId.length() > 0 && intent.getStringExtra("feed_id").equals(modelId)) {
                            long likeCount = 0;
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) instanceof ApiLocalPB.Comment) {
                                    if (((ApiLocalPB.Comment) items.get(i)).getId().equals(commentId)) {
                                        likeCount = ((ApiLocalPB.Comment) items.get(i)).getReplies();
                                        items.remove(i);
                                        break;
                                    }
                                }
                            }
                            commentCount = commentCount - likeCount;
                            --commentCount;
                            commentBar.setExtString("评论（" + YbConvertUtil.formatCount(commentCount) + "）");
                            adapter.notifyDataSetChanged();
                        }
                        updateCommentCount(intent.getStringExtra("feed_id"));
                        break;
                    }
                    //用户删除回复成功处理
                    case "com.evmeto.comment.reply.floor.item": {
                        String commentId = intent.getStringExtra("comment_id");
                        String replyId = intent.getStringExtra("reply_id");
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) instanceof ApiLocalPB.Comment) {
                                if (((ApiLocalPB.Comment) items.get(i)).getId().equals(commentId)) {
                                    // Removes the reply with the matching id from a copy of the
                                    // list and lowers the comment's reply count by one.
                                    for (int j = 0; j < ((ApiLocalPB.Comment) items.get(i)).getCommentReplies().size(); j++) {
                                        if (((ApiLocalPB.Comment) items.get(i)).getCommentReply(j).getId().equals(replyId)) {
                                            List<ApiLocalPB.Reply> list = ((ApiLocalPB.Comment) items.get(i)).getCommentReplies();
                                            List<ApiLocalPB.Reply> mReplyList = new ArrayList<>(list);//拷贝列表数据
                                            mReplyList.remove(j);
                                            ((ApiLocalPB.Comment) items.get(i)).setCommentReplies(mReplyList);
                                            ((ApiLocalPB.Comment) items.get(i)).setReplies(((ApiLocalPB.Comment) items.get(i)).getReplies() - 1);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                        // The total drops by one only for this fragment's content id.
                        if (TextUtils.equals(modelId, intent.getStringExtra("feed_id"))) {
                            commentBar.setExtString("评论（" + YbConvertUtil.formatCount(--commentCount) + "）");
                        }
                        updateCommentCount(intent.getStringExtra("feed_id"));
                        break;

                    }
                }
            }
        }
    }

    private void onAdClick(final ApiLocalPB.Ad ad) {
        // Href types 1 to 3 do nothing; any other type passes the href to
        // CommentManager.setUserInfo with an empty first argument.
        switch (ad.getHrefType()) {
            case 1:
            case 2:
            case 3:
                break;
            default:
                CommentManager.setUserInfo("", ad.getHref());
                break;
        }
    }

    /**
     * 评论点击弹窗
     */
    private void showCommentMenu(final ApiLocalPB.Comment comment, final int position) {
        if (!listPresenter.isDoubleClick()) {
            String mCommentFix = "";
            // Comments with images get a text suffix in the title and in the report preview.
            if (comment.getImageList() != null && comment.getImageCount() > 0) {
                mCommentFix = "[图片]";
            }
            SpannableString title = new SpannableString(comment.getNickName() + " : " + SpannableParserHelper.getInstance().parse(comment.getContent() + mCommentFix));
            //设置部分前景色
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.black_000000)), 0, (comment.getNickName() + " : ").length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // This local list shadows the items field; inside this method items means the menu
            // labels.
            List<String> items = new ArrayList<>();
            items.add("回复");
            String uid = LoginUserManager.getInstance().getUid();
            boolean isLogin = LoginUserManager.getInstance().isLogin();
            // Report appears for any comment not written by the current user, including when no
            // uid is known.
            if (TextUtils.isEmpty(uid) || !uid.equals(comment.getUid())) {
                items.add("举报");
            }
            // Delete needs a login and either authorship or the delete power on the comment.
            if (isLogin && !TextUtils.isEmpty(uid) && (uid.equals(comment.getUid()) || comment.getPower().getHasDelete())) {
                items.add("删除");
            }
            // The three ban entries need a login and the ban power, and never appear on the user's
            // own comment.
            if (isLogin && comment.getPower().getHasBan() && !TextUtils.isEmpty(uid) && !uid.equals(comment.getUid())) {
                items.add("账号封禁");
                items.add("删除&封禁7天");
                items.add("删除&封禁永久");
            }

            final ActionSelectorDialog dialog = new ActionSelectorDialog(getContext(), R.style.yb_setting_dialog, title, items, R.color.orange_ff7700);
            dialog.setOnMenuSelectListener(new ActionSelectorDialog.OnMenuSelectListener() {
                @Override
                public void onMenuSelect(View itemView, int position1, String title) {
                    // Branches on the same literal labels used to build the menu, so a label
                    // changed in one place must change in the other.
                    switch (title) {
                        case "回复": {
                            // Each action checks login and connectivity again at selection time,
                            // because either may have changed while the menu was open.
                            boolean isLogin = LoginUserManager.getInstance().isLogin();
                            if (isLogin) {
                                if (YbNetUtil.isConnected()) {
                                    //跳转到评论页
                                    CommentPublisherActivity.startReplyToComment(getActivity(), String.valueOf(modelId), String.valueOf(comment.getId()), feedUid, position, comment.getNickName(), 102, newsId);
                                } else {
                                    ToastUtil.showToastRes(getContext(), R.string.NoConnect, Toast.LENGTH_SHORT);
                                }
                            } else {
                                CommentManager.requestLogin();
                            }
                            break;
                        }
                        case "举报": {
                            boolean isLogin = LoginUserManager.getInstance().isLogin();
                            if (isLogin) {
                                if (YbNetUtil.isConnected()) {
                                    String mCommentFix = "";
                                    if (comment.getImageList() != null && comment.getImageCount() > 0) {
                                        mCommentFix = "[图片]";
                                    }
                                    CommentReportActivity.start(CommentManager.appContext, 2, comment.getAvatar(), comment.getNickName(),
                                            comment.getContent() + mCommentFix, String.valueOf(comment.getId()));
                                } else {
                                    ToastUtil.showToastRes(getContext(), R.string.NoConnect, Toast.LENGTH_SHORT);
                                }
                            } else {
                                CommentManager.requestLogin();
                            }
                            break;
                        }
                        case "删除": {
                            boolean isLogin = LoginUserManager.getInstance().isLogin();
                            if (isLogin) {
                                if (YbNetUtil.isConnected()) {
                                    showDeleteDialog(comment.getId(), position, true);
                                } else {
                                    ToastUtil.showToastRes(getContext(), R.string.NoConnect, Toast.LENGTH_SHORT);
                                }
                            } else {
                                CommentManager.requestLogin();
                            }
                            break;
                        }
                        case "账号封禁": {
                            boolean isLogin = LoginUserManager.getInstance().isLogin();
                            if (isLogin) {
                                if (YbNetUtil.isConnected()) {
                                    AccountBannedBean bean = new AccountBannedBean();
                                    bean.avatar = comment.getAvatar();
                                    bean.nickname = comment.getNickName();
                                    bean.bannedUid = comment.getUid();
                                    bean.dstUid = feedUid;
                                    bean.groupName = "";
                                    AccountBannedActivity.start(getContext(), bean);
                                } else {
                                    ToastUtil.showToastRes(getContext(), R.string.NoConnect, Toast.LENGTH_SHORT);
                                }
                            } else {
                                CommentManager.requestLogin();
                            }
                            break;
                        }
                        case "删除&封禁7天": {
                            boolean isLogin = LoginUserManager.getInstance().isLogin();
                            if (isLogin) {
                                if (YbNetUtil.isConnected()) {
                                    showBanDeleteDialog(3, "删除评论并封禁7天吗？", comment, position, false);
                                } else {
                                    ToastUtil.showToastRes(getContext(), R.string.NoConnect, Toast.LENGTH_SHORT);
                                }

                            } else {
                                CommentManager.requestLogin();
                            }
                            break;
                        }
                        case "删除&封禁永久": {
                            boolean isLogin = LoginUserManager.getInstance().isLogin();
                            if (isLogin) {
                                if (YbNetUtil.isConnected()) {
                                    showBanDeleteDialog(5, "删除评论并永久封禁吗？", comment, position, false);
                                } else {
                                    ToastUtil.showToastRes(getContext(), R.string.NoConnect, Toast.LENGTH_SHORT);
                                }
                            } else {
                                CommentManager.requestLogin();
                            }
                            break;
                        }
                    }
                    // The menu closes after any selection, including the ones that only requested
                    // login.
                    dialog.cancel();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog(final String commentId, final int position, final boolean isDel) {
        // A tap while the dialog is open closes it instead of opening a second one.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.cancel();
        } else {
            CommonSdkDialog.Builder dialog = new CommonSdkDialog.Builder(getActivity())
                    .setMessage("确定删除该评论吗？")
                    .setConfirmButton("确定", new CommonSdkDialog.OnConfirmListener() {
                        @Override
                        public boolean onConfirm() {
                            deleteComment(commentId, position, isDel);
                            return true;
                        }
                    })
                    .setCancelButton("取消", new CommonSdkDialog.OnCancelListener() {
                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    });
            deleteDialog = dialog.build();
            deleteDialog.setCanceledOnTouchOutside(true);
            deleteDialog.show();
        }
    }

    /**
     * 删除并封禁用户对话框
     */
    private void showBanDeleteDialog(final int type, String msg, final ApiLocalPB.Comment comment, final int position, final boolean isDel) {
        if (banDeleteDialog != null && banDeleteDialog.isShowing()) {
            banDeleteDialog.cancel();
        } else {
            CommonSdkDialog.Builder dialog = new CommonSdkDialog.Builder(getActivity())
                    .setMessage("确定" + msg)
                    .setConfirmButton("确定", new CommonSdkDialog.OnConfirmListener() {
                        @Override
                        public boolean onConfirm() {
                            // The loading dialog stays up until a presenter callback dismisses it.
                            loadingDialog.show();
                            // type is passed through unchanged: 3 from the seven-day entry, 5 from
                            // the permanent one, with isDel false from both.
                            listPresenter.banUser(type, comment, position, isDel);
                            return true;
                        }
                    })
                    .setCancelButton("取消", new CommonSdkDialog.OnCancelListener() {
                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    });
            banDeleteDialog = dialog.build();
            banDeleteDialog.setCanceledOnTouchOutside(true);
            banDeleteDialog.show();
        }
    }

    /**
     * 删除评论
     */
    private void deleteComment(String commentId, int position, boolean isDel) {
        loadingDialog.show();
        // Success arrives in updateLikeState, failure in showMessage or hideLoading, each of which
        // dismisses the loading dialog.
        listPresenter.updateReplyState(commentId, feedUid, position, isDel);
    }

    /**
     * This overload also sets the static CommentManager.source and environment fields, which the
     * four-argument overload leaves untouched.
     */
    public static CommentDetailFragment newInstance(String modelId, String feedUid, int floorNum) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        Bundle args = new Bundle();
        args.putString("model_id", modelId);
        args.putString("feed_uid", feedUid);
        args.putInt("floor_num", floorNum);
        fragment.setArguments(args);
        CommentManager.source = "project";
        CommentManager.environment = 0;
        return fragment;
    }

    public static CommentDetailFragment newInstance(String modelId, String feedUid, int floorNum, String newsId) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        Bundle args = new Bundle();
        args.putString("model_id", modelId);
        args.putString("feed_uid", feedUid);
        args.putInt("floor_num", floorNum);
        args.putString("news_id", newsId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        // With the view in place the layout is changed directly; otherwise the flag is kept for
        // initView to apply.
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enableRefresh);
        } else {
            this.enableRefresh = enableRefresh;
        }
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(enableLoadMore);
        } else {
            this.enableLoadMore = enableLoadMore;
        }
    }

    public void setRefreshListener(IRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * 评论数回调给外部
     */
    public void setCommentCallBack(ICommentCallBack mCommentCallBack) {
        this.commentCallBack = mCommentCallBack;
    }

    private MyBroadcastReceiver receiver;

    /**
     * Called from onCreate, so getActivity() already returns the host activity.
     */
    private void registerReceiver2() {
        IntentFilter intentFilter = new IntentFilter();
        //发表评论action
        intentFilter.addAction("com.evmeto.comment.comment");
        //登录成功过的监听
        intentFilter.addAction("com.douyusdk.login");
        //退出登录后成功的监听
        intentFilter.addAction("com.douyusdk.logout");
        //用户回复评论action
        intentFilter.addAction("com.evmeto.comment.reply");
        //用户删除楼层action
        intentFilter.addAction("com.evmeto.comment.reply.floor.header");
        //用户删除回复action
        intentFilter.addAction("com.evmeto.comment.reply.floor.item");
        receiver = new MyBroadcastReceiver();
        // From API 26 the flags overload registers with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps are not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 排序结果回调
     */
    public interface OnSortDataListener {
        /**
         * isSuccess is true from the first page of showCommentList and false from a first-page
         * failure in setCommentCount.
         */
        void onSortResult(int sortType, boolean isSuccess);
    }
}
