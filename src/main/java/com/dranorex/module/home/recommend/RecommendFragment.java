/*
 * Shows the home recommend feed: a pull-to-refresh layout whose content the group module builds
 * from the feed list plus one header view. The header lists either recommended groups, or the
 * user's groups with a rotating chat room preview. The presenter loads data on lazy load, on
 * pull-down and on resume after a change mark. It answers through showRecommend, updateHeader,
 * showMoreFeed and the status callbacks. recommendData, contentRecyclerView and headerType are
 * shared by the building, paging and scroll-boundary code. Join-group events set a flag that
 * requestDataIfReady turns into a header request, depending on header type and resume state.
 */
package com.dranorex.module.home.recommend;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.libpullupanddown.DYRefreshLayout;
import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.module.base.mvp.MvpFragment;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.home.R;
import com.evmeto.tribe.api.chatroom.IModuleChatRoomApi;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dranorex.DYStatusView;
import com.dranorex.api.group.IModuleGroup;
import com.dranorex.api.group.JoinGroupListener;
import com.dranorex.api.group.JoinGroupManger;
import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.module.home.base.RecDataChangeManager;
import com.dranorex.module.home.recommend.adapter.MyGroupAdapter;
import com.dranorex.module.home.recommend.adapter.RecGroupAdapter;
import com.dranorex.module.home.recommend.bean.ChatRoomItemBean;
import com.dranorex.module.home.recommend.bean.ChatRoomMessageItemBean;
import com.dranorex.module.home.recommend.bean.ChatSections;
import com.dranorex.module.home.recommend.bean.GroupListBean;
import com.dranorex.module.home.recommend.bean.RecommendBean;
import com.dranorex.module.home.recommend.bean.TextContentBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @description: 首页-推荐 fragment
 */
public class RecommendFragment extends MvpFragment implements OnLoadMoreListener, OnRefreshListener, JoinGroupListener, IRecommendContract.IView {
    private DYRefreshLayout refreshLayout;
    /**
     * Latest data passed to showRecommend; showMoreFeed appends pages to its contentList. It stays
     * null until the first showRecommend, which keeps load-more switched off.
     */
    private RecommendBean recommendData;
    /**
     * First child of the feed container after bindFeedViews, when that child is a RecyclerView;
     * used for scroll boundaries, scrolling to the top and change notification.
     */
    private RecyclerView contentRecyclerView;

    /**
     * Values for headerType, set by initMyGroupHeader and initRecGroupHeader.
     */
    private static final int TYPE_MY_GROUP = 1;
    private static final int TYPE_REC_GROUP = 2;
    private View myGroupHeaderView;
    private RecyclerView myGroupRecyclerView;
    private View recGroupHeaderView;
    private RecyclerView recGroupRecyclerView;
    private ViewFlipper chatRoomFlipper;

    /**
     * Starts at 0, matching neither type, so requestDataIfReady ignores join changes until a
     * header has been built.
     */
    private int headerType = 0;
    private DYStatusView statusView;
    private ViewGroup rootView;
    /**
     * True between onResume and onPause; requestDataIfReady reads it for the my-group header.
     */
    private boolean isResumed;
    /**
     * Set by any join-group event and cleared only once a header request is actually sent.
     */
    private boolean joinGroupChanged;

    @Override
    public MvpPresenter createMvpPresenter() {
        return createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with removeListener in onDestroy.
        JoinGroupManger.getInstance().addListener(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recommend, container, false);
        refreshLayout = rootView.findViewById(R.id.home_rec_refresh_layout);
        statusView = rootView.findViewById(R.id.status_view);
        refreshLayout.setOnRefreshListenerWithTimeLimit(this, 1000L);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // Pull-down is allowed only while the list is at its top (offset 0) or no list exists yet.
        // Load-more is allowed only after data has arrived and the list cannot scroll further down
        // (direction 1).
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                return contentRecyclerView == null || contentRecyclerView.computeVerticalScrollOffset() == 0;
            }

            @Override
            public boolean canLoadMore(View content) {
                return recommendData != null && contentRecyclerView != null && !contentRecyclerView.canScrollVertically(1);
            }
        });
        return rootView;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    public IRecommendContract.IPresenter createPresenter() {
        return new RecommendPresenter();
    }

    @Override
    protected void onLazyLoad() {
        // Passes true here, while pull-down and change-marked resume reloads pass false.
        super.onLazyLoad();
        ((IRecommendContract.IPresenter) getPresenter()).loadRecommendData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JoinGroupManger.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // openHome() marks the recommend data changed; it is reloaded once it is read here.
        if (RecDataChangeManager.getInstance().isDataChanged() && getPresenter() != null) {
            // The mark is cleared before reloading, so later resumes reload only if the mark is
            // set again.
            RecDataChangeManager.getInstance().setDataChanged(false);
            ((IRecommendContract.IPresenter) getPresenter()).loadRecommendData(false);
        }
        // Passing true lets either header type send a pending header request on resume.
        requestDataIfReady(true);
    }

    public static RecommendFragment newInstance() {
        RecommendFragment fragment = new RecommendFragment();
        return fragment;
    }

    @Override
    public void showRecommend(RecommendBean data) {
        // Stored first because both header builders read recommendData.groupList and chatRecRes.
        recommendData = data;
        if (refreshLayout != null) {
            // A fresh load restarts paging, so a no-more-data state set by showMoreFeed is lifted
            // here.
            refreshLayout.setNoMoreData(false);
            refreshLayout.finishRefresh();
        }
        IModuleGroup moduleGroup = DYRouter.getInstance().navigation(IModuleGroup.class);
        GroupListBean groupListBean = data.groupList;
        // When groupList is null, or both of its lists are null, the container is not rebuilt and
        // contentRecyclerView keeps its earlier value.
        if (groupListBean != null && (groupListBean.myGroupList != null || groupListBean.recGroupList != null)) {
            ViewGroup feedContainer = rootView.findViewById(R.id.home_recommend_layout);
            feedContainer.removeAllViews();
            // The recommended header wins whenever recGroupList has items, even if myGroupList has
            // some too. For example, 3 recommended and 2 own groups give the recommended header.
            boolean useRecHeader = groupListBean.recGroupList != null && !groupListBean.recGroupList.isEmpty();
            // TreeMap keeps entries ordered by integer key; its only entry is the chosen header
            // under key 10000.
            Map<Integer, View> viewMap = new TreeMap<>();
            if (useRecHeader) {
                initRecGroupHeader();
            } else {
                initMyGroupHeader();
            }
            viewMap.put(10000, useRecHeader ? recGroupHeaderView : myGroupHeaderView);

            if (moduleGroup != null) {
                // The group module fills the cleared container from viewMap and contentList. Its
                // first child, if a RecyclerView, becomes the list used for paging and scroll
                // checks.
                moduleGroup.bindFeedViews(feedContainer, viewMap, data.contentList);
                if (feedContainer.getChildCount() > 0) {
                    View firstChild = feedContainer.getChildAt(0);
                    if (firstChild instanceof RecyclerView) {
                        contentRecyclerView = (RecyclerView) firstChild;
                    }
                }
            }
        }
    }

    /**
     * Reads recommendData.groupList, so it must run after recommendData is set. The header is
     * inflated without a parent because bindFeedViews places it.
     */
    private void initMyGroupHeader() {
        headerType = TYPE_MY_GROUP;
        myGroupHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_head, null, false);
        myGroupRecyclerView = myGroupHeaderView.findViewById(R.id.my_group_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        myGroupRecyclerView.setLayoutManager(linearLayoutManager);
        MyGroupAdapter adapter = new MyGroupAdapter(recommendData.groupList.myGroupList, getContext());
        myGroupRecyclerView.setAdapter(adapter);
        myGroupRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Only the last item gets a 15 px right offset. For example, with 4 groups,
                // position 3 gets it.
                if (position == recommendData.groupList.myGroupList.size() - 1) {
                    outRect.right = 15;
                }
            }
        });
        // The chat room block runs only when chatRecRes is present; its chatRoom and messages are
        // then read without further checks.
        if (recommendData.chatRecRes != null) {
            TextView title = myGroupHeaderView.findViewById(R.id.item_chat_room_title);
            // For example, name "Talk" with memberNum 12 shows "Talk(12)".
            title.setText(recommendData.chatRecRes.chatRoom.name + "(" + recommendData.chatRecRes.chatRoom.memberNum + ")");
            View chat_room_container = myGroupHeaderView.findViewById(R.id.chat_room_layout);
            chat_room_container.setBackgroundResource(R.drawable.chat_room_shadow);
            chat_room_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IModuleChatRoomApi moduleChatRoomApi = DYRouter.getInstance().navigation(IModuleChatRoomApi.class);
                    if (moduleChatRoomApi != null) {
                        moduleChatRoomApi.openChatRoom(getActivity(), recommendData.chatRecRes.chatRoom.id, recommendData.chatRecRes.chatRoom.name);
                    }
                }
            });
            chatRoomFlipper = myGroupHeaderView.findViewById(R.id.chat_room_item_view_flipper);
            setupChatRoomFlipper(chatRoomFlipper, recommendData.chatRecRes.messages);
            chatRoomFlipper.startFlipping();
        }
    }

    private void initRecGroupHeader() {
        headerType = TYPE_REC_GROUP;
        recGroupHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.item_rec_head, null, false);
        recGroupRecyclerView = recGroupHeaderView.findViewById(R.id.rec_group_recycler_view);
        // Every item, the last one included, gets a 24 px right offset.
        recGroupRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = 24;
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recGroupRecyclerView.setLayoutManager(linearLayoutManager);
        RecGroupAdapter adapter = new RecGroupAdapter(recommendData.groupList.recGroupList, getContext());
        recGroupRecyclerView.setAdapter(adapter);
    }

    /**
     * If the header kind must switch (recommended to mine, or back), the whole feed is rebuilt
     * through showRecommend, which needs moduleGroup. Otherwise only the adapter is swapped in
     * place. If both lists are null or empty, nothing changes.
     */
    @Override
    public void updateHeader(GroupListBean groupListBean, ChatRoomItemBean chatRecRes) {
        // Looked up here because a header-kind switch rebuilds through showRecommend, which needs
        // the module.
        IModuleGroup moduleGroup = DYRouter.getInstance().navigation(IModuleGroup.class);
        if (groupListBean.myGroupList != null && !groupListBean.myGroupList.isEmpty()) { //存在我的圈子
            if (headerType == TYPE_REC_GROUP && moduleGroup != null) { //原展示推荐圈子
                // Both fields are overwritten, chatRecRes even when null, before the full rebuild.
                recommendData.groupList = groupListBean;
                recommendData.chatRecRes = chatRecRes;
                showRecommend(recommendData);
            } else {
                if (myGroupRecyclerView != null) {
                    recommendData.groupList = groupListBean;
                    // The in-place path keeps the earlier chat room data when no new one is given.
                    if (chatRecRes != null) {
                        recommendData.chatRecRes = chatRecRes;
                    }
                    MyGroupAdapter adapter = new MyGroupAdapter(groupListBean.myGroupList, getContext());
                    myGroupRecyclerView.setAdapter(adapter);
                }
                // The flipper is refreshed only when new chat room data arrives.
                if (chatRoomFlipper != null && chatRecRes != null) {
                    setupChatRoomFlipper(chatRoomFlipper, chatRecRes.messages);
                    chatRoomFlipper.startFlipping();
                }
            }
        } else {
            if (groupListBean.recGroupList != null && !groupListBean.recGroupList.isEmpty()) { //存在推荐圈子
                if (headerType == TYPE_MY_GROUP && moduleGroup != null) { //原展示我的圈子
                    recommendData.groupList = groupListBean;
                    recommendData.chatRecRes = chatRecRes;
                    showRecommend(recommendData);
                } else if (recGroupRecyclerView != null) {
                    RecGroupAdapter adapter = new RecGroupAdapter(groupListBean.recGroupList, getContext());
                    recGroupRecyclerView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onFragmentVisible() {
        Fragment parentFragment = getParentFragment();
        // Auto refresh runs only when this fragment's visible hint is true and there is no parent,
        // or the parent is visible too.
        if ((null == parentFragment || parentFragment.getUserVisibleHint()) && getUserVisibleHint() && refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.dyAutoRefresh(new DYRefreshLayout.AutoRefreshListener() {
                @Override
                public void onAutoRefresh() {
                    // Once auto refresh starts, the feed is moved back to its first item.
                    if (contentRecyclerView != null) {
                        contentRecyclerView.scrollToPosition(0);
                    }
                }
            });
        }
    }

    /**
     * Flattens messages into two parallel lists, avatar URL (fromIonic) and text, taking only
     * sections whose kind equals "0". Their content is parsed as JSON into TextContentBean. A
     * message with two such sections adds two entries with the same URL.
     */
    private void setupChatRoomFlipper(ViewFlipper chatRoomFlipper, List<ChatRoomMessageItemBean> messages) {
        chatRoomFlipper.removeAllViews();
        List<String> messageImageUrls = new ArrayList<>();
        List<String> messageTexts = new ArrayList<>();

        for (ChatRoomMessageItemBean message : messages) {
            for (ChatSections chatSection : message.sections) {
                if (chatSection.kind.equals("0")) {
                    TextContentBean text = JSON.parseObject(chatSection.content, TextContentBean.class);
                    messageImageUrls.add(message.fromIonic);
                    messageTexts.add(text.text);
                }
            }
        }

        // Each page shows entry i and entry i+1, so pages overlap. For example, 3 entries give
        // pages (0,1), (1,2) and (2), and the last page fills only its first slot.
        for (int i = 0; i < messageImageUrls.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_room_message_item, null, false);
            TextView messageText1 = view.findViewById(R.id.message_item_message_1);
            messageText1.setText(messageTexts.get(i));
            DYImageView image1 = view.findViewById(R.id.message_item_image_1);
            DYImageLoader.getInstance().loadUrl(getContext(), image1, messageImageUrls.get(i));

            if (i < messageImageUrls.size() - 1) {
                TextView messageText2 = view.findViewById(R.id.message_item_message_2);
                messageText2.setText(messageTexts.get(i + 1));

                DYImageView image2 = view.findViewById(R.id.message_item_image_2);
                DYImageLoader.getInstance().loadUrl(getContext(), image2, messageImageUrls.get(i + 1));
            }
            chatRoomFlipper.addView(view);
        }
        chatRoomFlipper.startFlipping();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        ((IRecommendContract.IPresenter) getPresenter()).loadRecommendData(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Paging starts only after the first data. The cursor is the last feed item's
        // feedstreamId, or "0" when the list is empty or the id is blank. For example, a last id
        // "abc" calls loadMoreFeed("abc").
        if (recommendData != null) {
            String feedstreamId = null;
            if (recommendData.contentList != null && recommendData.contentList.size() > 0) {
                feedstreamId = recommendData.contentList.get(recommendData.contentList.size() - 1).feedstreamId;
            }
            if (DYStrUtils.isBlankOrNullMatch(feedstreamId)) {
                feedstreamId = "0";
            }
            ((IRecommendContract.IPresenter) getPresenter()).loadMoreFeed(feedstreamId);
        }
    }

    @Override
    public void showMoreFeed(List<GroupFeedBean> items) {
        if (refreshLayout != null) {
            // Called before any check, so the load-more indicator stops even when items is null.
            refreshLayout.finishLoadMore();
        }
        if (recommendData != null && items != null) {
            if (items.size() > 0) {
                // Appends when the list already has items. When contentList is null or empty, the
                // field is replaced by items instead.
                if (recommendData.contentList != null && recommendData.contentList.size() > 0) {
                    recommendData.contentList.addAll(items);
                } else {
                    recommendData.contentList = items;
                }
                if (contentRecyclerView != null) {
                    contentRecyclerView.getAdapter().notifyDataSetChanged();
                }
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setNoMoreData(true);
                }
            }
        }
    }

    @Override
    public void showEmpty(boolean isEmpty) {
        // Stops the pull-down indicator whether or not the empty view is shown.
        refreshLayout.finishRefresh();
        if (isEmpty) {
            statusView.showEmpty();
        } else {
            statusView.hideEmpty();
        }
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            statusView.showLoading();
        } else {
            statusView.hide();
        }
    }

    @Override
    public void showNetworkError(boolean isError) {
        // Stops the pull-down indicator whether or not the error view is shown.
        refreshLayout.finishRefresh();
        if (isError) {
            statusView.showError();
        } else {
            statusView.hideError();
        }
    }

    @Override
    public void onJoinGroupChange(boolean types, String groupId, boolean isJoinType) {
        // The event's arguments are not used; any join or leave only marks the header as stale.
        joinGroupChanged = true;
        requestDataIfReady(false);
    }

    /**
     * With the my-group header, a request is sent when the flag is set and the fragment is
     * resumed. An event while visible thus requests at once, and one while paused waits for
     * onResume. With the recommended header, only onResume (isResume true) sends it, so events
     * wait for the next resume. With headerType 0 nothing happens.
     */
    private void requestDataIfReady(boolean isResume) {
        if (headerType == TYPE_MY_GROUP) {
            if (joinGroupChanged && isResumed) {
                ((IRecommendContract.IPresenter) getPresenter()).requestHeader();
                joinGroupChanged = false;
            }
        } else if (headerType == TYPE_REC_GROUP) {
            if (isResume && joinGroupChanged) {
                ((IRecommendContract.IPresenter) getPresenter()).requestHeader();
                joinGroupChanged = false;
            }
        }
    }
}
