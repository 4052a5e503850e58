/*
 * Shows one user's profile page: a header with avatar, counts, groups and description above a feed
 * of that user's posts, with pull-to-refresh, load-more and a three-way filter. start puts the
 * user id into the intent. initListeners reads it and asks the presenter for the profile. The
 * presenter answers through showProfile, which binds the header, builds the feed adapter, wraps it
 * with the header and installs the scroll effects. Refresh, load-more and filter taps all call the
 * presenter with the current screenType, and pages come back through showFeeds, which ignores data
 * until showProfile has run. followState and the two offset fields are shared between the click,
 * pull and scroll handlers.
 */
package com.dranorex.module.group.upowner.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroro.tribe.alert.CommonAlertDialog;
import com.dalroro.tribe.module.setting.api.IModuleSettingProvider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.libpullupanddown.DYPullFooter;
import com.evmeto.lib.libpullupanddown.DYRefreshLayout;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYPopupWindow;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.mvp.MvpActivity;
import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.rn.helper.DYRnActivityHelper;
import com.evmeto.sdk.player.vod.utils.BackPressedUtils;
import com.evmeto.sdk.user.UserInfoManger;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.impl.RefreshHeaderWrapper;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.dranorex.DYStatusView;
import com.dranorex.api.group.bean.UpOwnerBean;
import com.dranorex.api.group.bean.UpOwnerHomeNewsBean;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.group.R;
import com.dranorex.module.group.upowner.adapter.UpOwnerAdapter;
import com.dranorex.module.group.upowner.adapter.UpOwnerDNAAdapter;
import com.dranorex.module.group.upowner.adapter.UpOwnerGroupAdapter;
import com.dranorex.module.group.upowner.view.bean.UpOwnerItemBean;
import com.dranorex.module.group.upowner.view.contract.UpOwnerPageContract;
import com.dranorex.module.group.upowner.view.presenter.UpOwnerPagePresenter;
import com.dranorex.module.group.upowner.view.utils.StatusBarUtil;
import com.dranorex.module.group.upowner.view.view.UpOwnerFeedAdapter;
import com.dranorex.module.group.view.GroupFeedProxyAdapter;
import com.dranorex.module.group.vod.VodListController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the MVP view: presenter callbacks such as showProfile, showFeeds and updateFollowButton
 * drive its state, and user actions are forwarded to the presenter cast to
 * UpOwnerPageContract.IPresenter.
 */
public class UpOwnerPageActivity extends MvpActivity implements View.OnClickListener, OnLoadMoreListener, UpOwnerPageContract.IView {

    public static final String TAG = "UpOwnerPageActivity";
    /**
     * Intent extra key under which start stores the user id and initListeners reads it back.
     */
    public static final String USER_ID_KEY = "user_id";
    /**
     * Values of followState as bindProfile assigns them: 1 when the viewer owns the page, 2 when
     * already following, 3 when not following.
     */
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;

    private DYImageView avatarView;

    private DYImageView sexView;

    private TextView titleView;

    private TextView nicknameView;

    private TextView descriptionView;

    private TextView fansCountView;

    private TextView groupCountView;

    private TextView followCountView;

    private TextView sendMessageView;

    private TextView manageContentView;

    private TextView noGroupIntroView;

    private ImageView backButton;

    private ImageView backgroundView;

    private FrameLayout avatarLayout;

    private Toolbar toolbar;

    private DYStatusView statusView;

    private View headerView;

    private RecyclerView contentView;

    private UpOwnerFeedAdapter feedAdapter;

    private DYRefreshLayout refreshLayout;
    /**
     * Current filter index passed to every feed request: 0 all, 1 release, 2 recommend, set by
     * selectScreen; starts at 0.
     */
    private int screenType;
    private TextView screenAllView;
    private TextView screenReleaseView;

    private TextView screenRecommendView;
    /**
     * Built lazily on the first tap of the filter text, together with the three item views it
     * holds.
     */
    private DYPopupWindow screenPopup;
    private TextView screenTextView;
    private TextView dynamicTitleView;
    /**
     * 当没有动态时，显示
     */
    private View emptyView;

    /**
     * Starts as not-following until bindProfile or updateFollowButton sets it; the scroll listener
     * compares it with the literal 2, which equals MODE_2.
     */
    private int followState = MODE_3;

    @NonNull
    @Override
    public MvpPresenter getPresenter() {
        // Returns a new presenter from createPresenter on every call rather than a cached
        // instance.
        return createPresenter();
    }

    /**
     * 启动UP主页的方法
     *
     * @param context 上下文
     * @param userId  UP主id
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, UpOwnerPageActivity.class);
        intent.putExtra(USER_ID_KEY, userId);
        // A non-Activity context has no task to launch into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Handlers registered with BackPressedUtils get the first chance to consume Back; only if
        // none does is the activity closed.
        if (BackPressedUtils.dispatchBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw under the status bar, then adjusts the toolbar, spare back button,
        // list and follow button for its height; this relies on those views being bound by the
        // time super.onCreate returns.
        StatusBarUtil.setImmersive(this);
        StatusBarUtil.fitStatusBar(this, toolbar);
        StatusBarUtil.fitStatusBar(this, backButtonBackup);
        StatusBarUtil.offsetStatusBar(this, findViewById(R.id.refreshLayout));
        StatusBarUtil.offsetStatusBar(this, findViewById(R.id.float_follow_button));
        DYStatusBarUtil.setStatusBarMode(getWindow(), true);
    }

    @Override
    protected void initListeners() {
        // Every later presenter call (load-more, refresh, filter, follow, settings) uses this
        // field, so it must be set before the profile request goes out.
        userId = getIntent().getStringExtra(USER_ID_KEY);
        ((UpOwnerPageContract.IPresenter) getMvpPresenter()).loadUserInfo(userId);

        // Counts and their titles both route to onClick, where these ids fall into branches with
        // no action.
        headerView.findViewById(R.id.up_owner_avatar_layout).setOnClickListener(this);
        fansCountView.setOnClickListener(this);
        headerView.findViewById(R.id.fans_title).setOnClickListener(this);
        groupCountView.setOnClickListener(this);
        headerView.findViewById(R.id.group_title).setOnClickListener(this);
        followCountView.setOnClickListener(this);
        headerView.findViewById(R.id.follow_title).setOnClickListener(this);
        sendMessageView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backButtonBackup.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        floatFollowButton.setOnClickListener(this);
        manageContentView.setOnClickListener(this);
    }

    private String userId;
    private RecyclerView dnaListView;

    private RecyclerView groupListView;


    @Override
    protected void initViews() {
        // Inflated without attaching; showProfile later feeds it into the list as a header through
        // GroupFeedProxyAdapter.
        headerView = LayoutInflater.from(this).inflate(R.layout.feed_up_owner_header, contentView, false);
        titleView = findViewById(R.id.up_owner_title);
        backButton = findViewById(R.id.btn_back);
        backButtonBackup = findViewById(R.id.btn_back_backup);
        dnaListView = headerView.findViewById(R.id.dna_list);
        groupListView = headerView.findViewById(R.id.group_list);
        contentView = findViewById(R.id.up_owner_content);

        avatarView = headerView.findViewById(R.id.up_owner_avatar);
        sexView = headerView.findViewById(R.id.up_owner_sex);
        nicknameView = headerView.findViewById(R.id.up_owner_nickname);
        descriptionView = headerView.findViewById(R.id.up_owner_description);

        fansCountView = headerView.findViewById(R.id.fans_count);
        groupCountView = headerView.findViewById(R.id.group_count);
        followCountView = headerView.findViewById(R.id.follow_count);
        sendMessageView = headerView.findViewById(R.id.send_message);
        manageContentView = headerView.findViewById(R.id.up_owner_manage_content);
        emptyView = headerView.findViewById(R.id.empty_layout);
        noGroupIntroView = headerView.findViewById(R.id.no_group_intro);
        refreshLayout = findViewById(R.id.refreshLayout);
        toolbar = findViewById(R.id.toolbar);
        backgroundView = findViewById(R.id.iv_bg);
        avatarLayout = headerView.findViewById(R.id.up_owner_avatar_layout);
        floatFollowButton = findViewById(R.id.float_follow_button);
        statusView = findViewById(R.id.up_owner_status_view);
        // Load-more events reach onLoadMore on this activity, which requests the next page with
        // the current filter.
        refreshLayout.setOnLoadMoreListener(this);
        // The refresh header is a bare View, so pulling shows no indicator; the pull distance is
        // used only to stretch the background image below.
        View refreshHeader = new View(this);
        RefreshHeader header = new RefreshHeaderWrapper(refreshHeader);
        refreshLayout.setRefreshHeader(header);
        contentView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new DYPullFooter(this));
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // Scale is (240dp + pull) / 240dp. With 120dp pulled it is 1.5, and the background
                // also moves down by half the pull.
                int delta = DYDensityUtils.dip2px(240.0F) + offset;
                float scale = (delta * 1.0f) / DYDensityUtils.dip2px(240.0F);
                headerOffset = offset;
                backgroundView.setTranslationY(offset / 2);
                backgroundView.setScaleX(scale);
                backgroundView.setScaleY(scale);
                // Uses the same formula as the scroll listener so the follow button tracks both
                // pulling and scrolling.
                floatFollowButton.setTranslationY(headerOffset - scrollOffset);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ((UpOwnerPageContract.IPresenter) getMvpPresenter()).refreshNews(userId, screenType);
            }
        });
        // Records the button's original layout width once so the scroll listener can scale from it
        // instead of from an already-shrunk width.
        followLayoutParams = (FrameLayout.LayoutParams) floatFollowButton.getLayoutParams();
        followWidth = followLayoutParams.width;
        // Toolbar starts fully transparent; the scroll listener fades it in.
        toolbar.setBackgroundColor(0);
        toolbar.setAlpha(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upowner_page;
    }

    @NonNull
    public UpOwnerPagePresenter createPresenter() {
        return new UpOwnerPagePresenter();
    }

    @Override
    public void onScreenChanged(int type) {

    }

    @Override
    protected void onAttachedContent() {

    }

    @Override
    public void showProfile(UpOwnerBean doc) {
        // Header binding runs first because it sets followState and the visibility that the scroll
        // listener reads.
        bindProfile(doc);
        contentView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        List<UpOwnerItemBean> list = UpOwnerAdapter.buildItems(doc);
        // The empty hint reflects the items built from the profile; showFeeds toggles it again for
        // each first page.
        if (list == null || list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        feedAdapter = new UpOwnerFeedAdapter(this, list);

        dynamicTitleView = headerView.findViewById(R.id.feed_up_owner_dynamic);
        // isOwner is a string and only the exact value "true" selects the owner title.
        if (doc.isOwner != null && doc.isOwner.equals("true")) {
            dynamicTitleView.setText("我的动态");
        } else {
            dynamicTitleView.setText("动态");
        }
        screenTextView = headerView.findViewById(R.id.feed_up_owner_screen);
        screenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its three items are created once and reused; their clicks go to
                // this activity's onClick.
                if (screenPopup == null) {
                    View contentView = LayoutInflater.from(UpOwnerPageActivity.this).inflate(R.layout.item_up_owner_screen, null);
                    screenPopup = new DYPopupWindow.Builder(UpOwnerPageActivity.this)
                            .setContentView(contentView)
                            .setAnimationStyle(R.style.pop_animation)
                            .build();
                    screenAllView = contentView.findViewById(R.id.item_up_owner_screen_all);
                    screenReleaseView = contentView.findViewById(R.id.item_up_owner_screen_release);
                    screenRecommendView = contentView.findViewById(R.id.item_up_owner_screen_recommend);
                    screenAllView.setOnClickListener(UpOwnerPageActivity.this);
                    screenReleaseView.setOnClickListener(UpOwnerPageActivity.this);
                    screenRecommendView.setOnClickListener(UpOwnerPageActivity.this);
                }

                // Opens below the filter text, shifted 210 px to the left.
                screenPopup.showAsDropDown(screenTextView, -210, 0);
            }
        });
        // 10000 is the view type under which the header is shown in the feed
        Map<Integer, View> headerViews = new HashMap<>();
        // The header is keyed by view type 10000 so the proxy adapter can place it ahead of the
        // feed items.
        headerViews.put(10000, headerView);
        GroupFeedProxyAdapter adapter = new GroupFeedProxyAdapter(feedAdapter, headerViews);
        contentView.setAdapter(adapter);
        // The controller follows the activity lifecycle and is fed every scroll event from the
        // listener below.
        VodListController vodListController = new VodListController(this, contentView);
        getLifecycle().addObserver(vodListController);
        contentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastOffset = 0;
            // Scroll distance of 72dp over which the toolbar fades fully in and the follow button
            // shrinks to half width.
            private int maxOffset = DYDensityUtils.dip2px(72.0F);
            private int backgroundRgb = 0x00ffffff;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                vodListController.onScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the list's total scroll offset rather than dy, so the effects depend on
                // position, not on the size of each step.
                int offset = contentView.computeVerticalScrollOffset();
                // The spare back button shows only while the list sits exactly at the top.
                backButtonBackup.setVisibility(offset == 0 ? View.VISIBLE : View.INVISIBLE);
                // Once the previous event was already past maxOffset and the list isn't at the
                // top, the fade is skipped; a followed user's button is hidden there.
                if (lastOffset >= maxOffset && offset != 0) {
                    if (followState == 2 && floatFollowButton.getVisibility() == View.VISIBLE) {
                        floatFollowButton.setVisibility(View.GONE);
                    }
                } else {
                    offset = Math.min(maxOffset, offset);
                    scrollOffset = offset > maxOffset ? maxOffset : offset;
                    // Example with maxOffset 216 px: offset 108 gives percent 0.5, toolbar alpha
                    // 0.5 and a background alpha byte of 108*255/216 = 127, giving 0x7Fffffff.
                    float percent = (1.0f * scrollOffset) / maxOffset;
                    toolbar.setAlpha(percent);
                    // fade the toolbar background in from transparent white
                    int color = ((scrollOffset * 255 / maxOffset) << 24) | backgroundRgb;
                    toolbar.setBackgroundColor(color);
                    floatFollowButton.setTranslationY(headerOffset - scrollOffset);
                    // Width goes from full at percent 0 to half at percent 1; at 0.5 it is three
                    // quarters of followWidth.
                    followLayoutParams.width = (int) (followWidth * (2.0f - percent) / 2);
                    floatFollowButton.setLayoutParams(followLayoutParams);
                    // Brings back the button hidden in the other branch when a followed user's
                    // page scrolls back inside the fade band.
                    if (followState == 2 && floatFollowButton.getVisibility() == View.GONE) {
                        floatFollowButton.setVisibility(View.VISIBLE);
                    }
                }
                // The background moves up with the scroll, offset by any pull still in effect.
                backgroundView.setTranslationY(headerOffset - offset);
                // Holds the clamped value after the fade branch and the raw value otherwise; the
                // next event's branch choice depends on it.
                lastOffset = offset;
                vodListController.onScrolled(dx, dy);
            }
        });
    }

    /**
     * 请求后的数据绑定
     */
    private void bindProfile(UpOwnerBean doc) {
        // The nickname appears both in the header and as the toolbar title.
        nicknameView.setText(doc.nickName);
        titleView.setText(doc.nickName);

        DYImageLoader.getInstance().loadUrl(this, avatarView, doc.avatar);

        // sex "1" and "2" pick an icon; any other value, null included, hides the icon.
        if ("1".equals(doc.sex)) {
            DYImageLoader.getInstance().loadResource(this, sexView, Integer.valueOf(R.drawable.icon_male));
        } else if ("2".equals(doc.sex)) {
            DYImageLoader.getInstance().loadResource(this, sexView, Integer.valueOf(R.drawable.icon_female));
        } else {
            sexView.setVisibility(View.GONE);
        }
        /**设置关注背景和文字*/
        if (!TextUtils.isEmpty(doc.isOwner) && doc.isOwner.equals("true")) {
            manageContentView.setVisibility(View.VISIBLE);
            floatFollowButton.setVisibility(View.GONE);
            followState = MODE_1;
            sendMessageView.setVisibility(View.GONE);
        } else {
            manageContentView.setVisibility(View.GONE);
            floatFollowButton.setVisibility(View.VISIBLE);
            if (TextUtils.equals("true", doc.isFollowed)) {
                floatFollowButton.setText("已关注");
                floatFollowButton.setBackgroundResource(R.drawable.shape_upowner_send_message);
                followState = MODE_2;
            } else {
                floatFollowButton.setText("关注");
                floatFollowButton.setBackgroundResource(R.drawable.shape_upowner_follow);
                followState = MODE_3;
            }
        }
        followCountView.setText(doc.followCount);
        fansCountView.setText(doc.fansCount);
        groupCountView.setText(doc.groupCount);

        // Example: horoscope "A" with empty city and province "B" gives "A" + up_owner_space +
        // "B"; with no location fields at all the fallback text is used.
        String desc = "";
        if (!TextUtils.isEmpty(doc.horoscope)) {
            desc = desc + doc.horoscope;
        }
        String location = "";
        if (!TextUtils.isEmpty(doc.city)) {
            location = doc.city;
        } else if (!TextUtils.isEmpty(doc.province)) {
            location = doc.province;
        } else if (!TextUtils.isEmpty(doc.nation)) {
            location = doc.nation;
        } else {
            location = "来自未知星球";
        }
        if (!TextUtils.isEmpty(location)) {
            if (!desc.equals("")) {
                desc = desc + getContext().getString(R.string.up_owner_space);
            }
            desc = desc + location;
        }
        descriptionView.setText(desc);

        // The DNA adapter is attached with no data set here.
        dnaListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        UpOwnerDNAAdapter dnaAdapter = new UpOwnerDNAAdapter();
        dnaListView.setAdapter(dnaAdapter);
        // With a null or empty group list only the intro text is shown and the group list gets no
        // adapter.
        if (doc.myGroupList == null || doc.myGroupList.size() == 0) {
            noGroupIntroView.setVisibility(View.VISIBLE);
        } else {
            groupListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            UpOwnerGroupAdapter groupAdapter = new UpOwnerGroupAdapter();
            groupAdapter.setGroups(doc.myGroupList);
            groupAdapter.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the group id from the clicked view's tag; nothing happens if it is
                    // empty or the home module can't be obtained through the router.
                    String tribeId = (String) v.getTag();
                    IModuleHomeApi homeModule = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                    if (TextUtils.isEmpty(tribeId) || null == homeModule) {
                        return;
                    } else {
                        homeModule.openHomeWithTab(v.getContext(), tribeId);

                    }
                }
            });
            groupListView.setAdapter(groupAdapter);

        }
    }

    @Override
    public void onClick(View view) {
        // Ids from both the header and the filter popup arrive here; the avatar, follow, group and
        // fans ids take no action.
        int id = view.getId();
        if (id == R.id.up_owner_avatar_layout) {
        } else if (id == R.id.follow_title || id == R.id.follow_count) {
        } else if (id == R.id.group_title || id == R.id.group_count) {
        } else if (id == R.id.fans_title || id == R.id.fans_count) {
        } else if (id == R.id.send_message) {
            IModuleSettingProvider settingModule = DYRouter.getInstance().navigation(IModuleSettingProvider.class);
            if (settingModule != null) {
                // The settings page gets "1" when the viewer follows this user, otherwise "0".
                String isFollowed = followState == MODE_2 ? "1" : "0";
                settingModule.openSettingPage(this, userId, nicknameView.getText().toString(), isFollowed);
            }
        } else if (id == R.id.btn_back || id == R.id.btn_back_backup) {
            finish();
        } else if (id == R.id.item_up_owner_screen_all) {
            // selectScreen updates screenType before refreshNews, so the request already uses the
            // new filter.
            selectScreen(0);
            ((UpOwnerPageContract.IPresenter) getMvpPresenter()).refreshNews(userId, screenType);
        } else if (id == R.id.item_up_owner_screen_release) {
            selectScreen(1);
            ((UpOwnerPageContract.IPresenter) getMvpPresenter()).refreshNews(userId, screenType);
        } else if (id == R.id.item_up_owner_screen_recommend) {
            selectScreen(2);
            ((UpOwnerPageContract.IPresenter) getMvpPresenter()).refreshNews(userId, screenType);
        } else if (id == R.id.float_follow_button) {
            onFollowClicked();
        } else if (id == R.id.up_owner_manage_content) {
            DYRnActivityHelper.openReactScreen(this, "DYRNPersonal", "PublishListScreen");
        }
    }

    /**
     * Sets the filter, closes the popup and highlights the chosen item; the popup must already
     * exist, which holds because its items can only be tapped after it is built.
     */
    private void selectScreen(int carete) {
        screenType = carete;
        screenPopup.dismiss();
        switch (carete) {
            case 0://所有
                screenTextView.setText("全部");
                screenAllView.setBackgroundResource(R.drawable.screen_text_bg);
                screenReleaseView.setBackgroundColor(getResources().getColor(android.R.color.white));
                screenRecommendView.setBackgroundColor(getResources().getColor(android.R.color.white));

                break;
            case 1://发布
                screenTextView.setText("发布");
                screenAllView.setBackgroundColor(getResources().getColor(android.R.color.white));
                screenReleaseView.setBackgroundResource(R.drawable.screen_text_bg);
                screenRecommendView.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 2://推荐
                screenTextView.setText("推荐");
                screenAllView.setBackgroundColor(getResources().getColor(android.R.color.white));
                screenReleaseView.setBackgroundColor(getResources().getColor(android.R.color.white));
                screenRecommendView.setBackgroundResource(R.drawable.screen_text_bg);
                break;

        }
    }

    private void onFollowClicked() {
        // Every follow-button action, including the owner's, requires login first.
        if (!UserInfoManger.getInstance().isLoggedIn()) {
            ToastUtils.show((CharSequence) "请先登录");
            return;
        }
        // Owner opens the publish list, following asks for confirmation before unfollowing, not
        // following follows at once; the result comes back through updateFollowButton.
        switch (followState) {
            case MODE_1:
                DYRnActivityHelper.openReactScreen(this, "DYRNPersonal", "PublishListScreen");
                break;
            case MODE_2:
                CommonAlertDialog delDialog = new CommonAlertDialog(this);
                delDialog.setNegativeBtn("取消");
                delDialog.setPositiveBtn("确定");
                delDialog.setContent((CharSequence) "确定取消对作者的关注");
                delDialog.setEventCallBack(new CommonAlertDialog.EventCallBack() {
                    @Override
                    public void positiveEvent() {
                        ((UpOwnerPageContract.IPresenter) getMvpPresenter()).follow(userId, false);
                    }

                    @Override
                    public void negativeEvent() {

                    }
                });
                delDialog.show();
                break;
            case MODE_3:
                ((UpOwnerPageContract.IPresenter) getMvpPresenter()).follow(userId, true);
                break;
        }
    }

    @Override
    public void showLoading() {
        statusView.showLoading();
    }

    @Override
    public void showContent() {
        // Content arriving also ends any pull-to-refresh in progress.
        refreshLayout.finishRefresh();
        statusView.hide();

    }

    @Override
    public void showNoNetwork() {
        statusView.showError();
    }

    @Override
    public void showLoadError() {
        statusView.showError();
    }

    @Override
    public void showEmpty() {
        statusView.showEmpty();
    }

    @Override
    public void showNoLogin() {
        // Not being logged in uses the same empty state as having no data.
        statusView.showEmpty();
    }

    @Override
    public void showToast(String tips) {
        ToastUtils.show((CharSequence) tips);
    }

    @Override
    public void showErrorMessage(int errorCode, String errorMessage) {
        // Shows the message and code joined as "message|code".
        ToastUtils.show((CharSequence) (errorMessage + "|" + errorCode));
    }

    /**
     * Pull distance from onHeaderMoving; together with scrollOffset, the clamped scroll from the
     * scroll listener, it positions the follow button.
     */
    private int headerOffset = 0;
    private int scrollOffset = 0;
    private ImageView backButtonBackup;
    private TextView floatFollowButton;
    private FrameLayout.LayoutParams followLayoutParams;
    /**
     * Original button width captured in initViews as the base for shrinking.
     */
    private int followWidth;

    @Override
    public void updateFollowButton(boolean isFollowed) {
        if (isFollowed) {
            /**关注成功*/
            floatFollowButton.setText("已关注");
            floatFollowButton.setBackgroundResource(R.drawable.shape_upowner_send_message);
            followState = MODE_2;
        } else {
            /**取关成功*/
            floatFollowButton.setText("关注");
            floatFollowButton.setBackgroundResource(R.drawable.shape_upowner_follow);
            followState = MODE_3;
        }
    }

    @Override
    public void finishLoadMore() {
        // Guards against presenter callbacks arriving before initViews has bound the layout.
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void setNoMoreData(boolean isNo) {

        if (refreshLayout != null) {
            // Also disables load-more, so no further pages are requested until a first page with
            // data re-enables it.
            refreshLayout.setNoMoreData(isNo);
            refreshLayout.setEnableLoadMore(!isNo);
        }
    }

    @Override
    public void showFeeds(List<UpOwnerHomeNewsBean> beans, boolean isLoadMore) {
        // Feeds that arrive before showProfile built the adapter are dropped, so the presenter
        // must deliver the profile first.
        if (feedAdapter == null) {
            return;
        }
        // A first page replaces the list and sets the empty hint and the no-more flag; a load-more
        // page is only appended.
        if (!isLoadMore) {
            if (beans == null || beans.isEmpty()) {
                setNoMoreData(true);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                setNoMoreData(false);
                emptyView.setVisibility(View.GONE);
            }
            feedAdapter.clear();
        }
        finishLoadMore();
        List<UpOwnerItemBean> items = UpOwnerAdapter.buildItemsFromNews(beans);
        feedAdapter.addAll(items);
        // The proxy adapter is notified rather than feedAdapter, so positions include the header.
        contentView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        ((UpOwnerPageContract.IPresenter) getMvpPresenter()).loadMoreNews(userId, screenType);
    }
}
