/*
 * Shows one comment as a header row with its replies loaded page by page under it, and lets the
 * user like it, reply to it, report it, delete it or ban its author. A load with page 1 first asks
 * the presenter for the comment; showComment stores it and then asks for replies, and
 * showReplyList puts the header at index 0 of items and the replies after it. Later pages only add
 * replies. Moderation goes through showMoreDialog and then showConfirmDialog, and a ban runs
 * before the matching delete by way of onBanSuccess. A broadcast receiver reloads the list after
 * login and adds newly posted replies.
 */
package com.evmeto.comment.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.R;
import com.evmeto.comment.adapter.viewholder.CurrencyParentItem;
import com.evmeto.comment.adapter.viewholder.FloorHeaderItem;
import com.evmeto.comment.adapter.viewholder.FloorPostItem;
import com.evmeto.comment.bean.AccountBannedBean;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.bean.CurrencyBean;
import com.evmeto.comment.data.LoginUserManager;
import com.evmeto.comment.listener.BaseItemMultiClickListener;
import com.evmeto.comment.presenter.CommentFloorPresenter;
import com.evmeto.comment.presenter.CommentLikePresenter;
import com.evmeto.comment.presenter.iview.CommentFloorView;
import com.evmeto.comment.presenter.iview.CommentLikeView;
import com.evmeto.comment.utils.ToastUtil;
import com.evmeto.comment.widget.CommonSdkDialog;
import com.evmeto.comment.widget.DynamicPageDialog;
import com.evmeto.comment.widget.StateLayout;
import com.evmeto.comment.widget.ToastDialog;
import com.evmeto.comment.widget.multitypeadapter.MultiTypeAdapter;
import com.evmeto.comment.widget.multitypeadapter.base.OnItemClickListener;
import com.evmeto.lib.libpullupanddown.DYPullFooter;
import com.evmeto.lib.libpullupanddown.DYRefreshLayout;
import com.evmeto.previewimage.module_image_preview.views.ImagePreviewActivity;
import com.evmeto.ybutil.YbNetUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 更多回复
 */
public class CommentFloorActivity extends BaseFragmentActivity implements View.OnClickListener,
        BaseItemMultiClickListener, CommentFloorView, CommentLikeView, OnItemClickListener,
        OnLoadMoreListener, OnRefreshListener {
    /**
     * Created in initViews. scrollToTopAndRefresh checks it for null before using it, so calls
     * made before the views exist do nothing.
     */
    public RecyclerView recyclerView;
    /**
     * Switches between the loading, error and content screens. Its retry listener reloads from
     * page 1.
     */
    public StateLayout stateLayout;
    /**
     * Read from the intent extra "post_uid_id". It goes to every presenter request and is used as
     * dstUid when a ban is requested.
     */
    private String postUid;

    private TextView toolbarTitle;

    /**
     * Registered in initReceiver and unregistered in onDestroy. It is only non-null once
     * registration has run.
     */
    private MyBroadcastReceiver receiver;
    //刷新加载
    private DYRefreshLayout refreshLayout;
    /**
     * Handles fetching the comment and its replies, deleting, and banning. The activity gets its
     * results back through the CommentFloorView callbacks.
     */
    private CommentFloorPresenter floorPresenter;
    private CommentLikePresenter likePresenter;
    private FrameLayout commitBar;
    /**
     * The reply page the next load asks for. On 1, loadData fetches the comment itself first.
     * Load-more adds one to it, and onDeleteClick takes one off again after a failed load-more.
     */
    private int page = 1;

    private CommonSdkDialog confirmDialog;

    /**
     * Set only in showComment, so it is null until the first comment fetch succeeds. The commit
     * bar, the header menu and the reply actions all read it.
     */
    private com.evmeto.comment.bean.ApiLocalPB.GetCommentData commentData;
    /**
     * Kept between calls so that a second open request while it is showing closes it instead of
     * stacking a new dialog.
     */
    private DynamicPageDialog settingDialog;
    /**
     * Shown before each delete or ban request. The result callbacks dismiss it.
     */
    private ToastDialog loadingDialog;

    private String feedId;
    private String commentId;
    //适配器
    private MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * adapter适配的数据
     */
    private ArrayList<Object> items = new ArrayList<>();

    /**
     * Built with the activity as its context and attached to recyclerView in initViews.
     */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    /**
     * The three type values passed to showConfirmDialog. deleteType sends the request down the
     * delete path. The other two are handed unchanged to banUser.
     */
    private int deleteType = 0;
    private int banSevenDaysType = 3;
    private int banForeverType = 5;
    /**
     * Stays "0" unless the activity was opened through startWithNews, which sets the "news_id"
     * extra. It is sent along with every fetch, reply and like request.
     */
    private String newsId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity_list);
        //设置沉浸式状态栏
        setStatusBar(this, 0, true);

        // Both presenters are attached before initReceiver and loadData, so a broadcast or the
        // first fetch never reaches a presenter without a view.
        floorPresenter = new CommentFloorPresenter();
        floorPresenter.attachView(this);

        likePresenter = new CommentLikePresenter();
        likePresenter.attachView(this);

        initReceiver();

        // Must run before initViews, because the header and reply item binders get postUid,
        // feedId, commentId and newsId as fixed values when they are registered. Reading the
        // extras later would leave them with nulls or the "0" default.
        readIntentExtras();
        initViews();
        loadData();
    }

    @Override
    protected boolean isAnimEnabled() {
        return false;
    }

    /**
     * Listens for two actions, login and a new reply. MyBroadcastReceiver maps each one to a
     * reload or to adding a row.
     */
    private void initReceiver() {
        // 创建一个意图过滤器 并设置相应过滤规则
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.douyusdk.login");// 接收的广播事件是登录
        intentFilter.addAction("com.evmeto.comment.reply");// 接收评论/回复
        // 创建一个自定义的广播接收器
        receiver = new MyBroadcastReceiver();
        //注册广播接收者
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API levels the check lets through, the receiver is registered as not exported,
            // which keeps broadcasts from other apps out. Older levels use the two-argument form.
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Copies each extra only when it is non-null, so newsId keeps its "0" default when the extra
     * is absent.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("comment_id") != null) {
                commentId = intent.getStringExtra("comment_id");
            }
            if (intent.getStringExtra("feed_id") != null) {
                feedId = intent.getStringExtra("feed_id");
            }
            if (intent.getStringExtra("post_uid_id") != null) {
                postUid = intent.getStringExtra("post_uid_id");
            }
            if (intent.getStringExtra("news_id") != null) {
                newsId = intent.getStringExtra("news_id");
            }
        }
    }

    /**
     * Sets up the pull-to-refresh header and footer, registers one item binder for each row class,
     * and wires the back button and the commit bar to onClick.
     */
    private void initViews() {

        toolbarTitle = (TextView) findViewById(R.id.comment_toolbar_title);
        toolbarTitle.setText("回复");

        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        refreshLayout = (DYRefreshLayout) findViewById(R.id.comment_refresh_layout);

        ClassicsHeader header = new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setRefreshFooter(new DYPullFooter(this));
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollBounce(true);

        //设置重新刷新监听
        stateLayout.setOnViewRefreshListener(new StateLayout.OnViewRefreshListener() {
            @Override
            public void onRefresh() {
                // A retry from the error screen has to start again from page 1. Otherwise loadData
                // would skip fetching the comment and ask for a later reply page.
                page = 1;
                stateLayout.showLoading();
                loadData();
            }
        });
        // Rows are matched to binders by their runtime class. GetCommentData becomes the header
        // row and Reply becomes a reply row.
        adapter.register(CurrencyBean.class, new CurrencyParentItem());
        adapter.register(ApiLocalPB.GetCommentData.class, new FloorHeaderItem(this, CommentFloorActivity.this, postUid, feedId, commentId, newsId));
        adapter.register(ApiLocalPB.Reply.class, new FloorPostItem(this, CommentFloorActivity.this, postUid, feedId, commentId, newsId));
        adapter.setItems(items);
        adapter.setOnItemClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.comment_load_more_rec);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        commitBar = (FrameLayout) findViewById(R.id.floor_commit_bar);

        ImageView back = (ImageView) findViewById(R.id.comment_toolbar_back);
        back.setOnClickListener(this);
        commitBar.setOnClickListener(this);

        loadingDialog = new ToastDialog.Builder(CommentFloorActivity.this).build();
    }

    /**
     * Page 1 fetches the comment, and showComment then requests the first reply page. Higher pages
     * go straight to the reply list. For example, after two load-mores page is 3, and only
     * fetchReplyList runs.
     */
    private void loadData() {
        if (page == 1) {
            floorPresenter.fetchComment(feedId, postUid, commentId,newsId);
        } else {
            floorPresenter.fetchReplyList(feedId, postUid, commentId, page,newsId);
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comment_toolbar_back) {
            finish();
        } else if (id == R.id.floor_commit_bar) {
            // Replies to the header comment need a login and a connection. Without a login,
            // CommentManager is asked to start one instead.
            if (LoginUserManager.getInstance().isLogin()) {
                if (YbNetUtil.isConnected()) {
                    CommentPublisherActivity.startReplyToComment(this, feedId, commentData.getInfo().getId(),
                            postUid, 0, commentData.getInfo().getNickName(), 1,newsId);
                } else {
                    ToastUtil.showToastRes(this, R.string.NoConnect, 0);
                }
            } else {
                //登录
                CommentManager.requestLogin();
            }
        }
    }

    /**
     * 下拉刷新
     */
    public void scrollToTopAndRefresh() {
        // Scrolls to the first row and starts the refresh layout's own refresh. That refresh is
        // expected to call back into onRefresh, which resets page to 1.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        //需置为第一页
        page = 1;
        // showReplyList checks page == 1 to clear the old rows and finish the refresh indicator,
        // so page must be reset before this call.
        loadData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // With no rows loaded there is nothing to page past, so the footer is just closed and page
        // stays the same.
        if (items.size() != 0) {
            page++;
            loadData();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because starting an
     * activity from any other context needs a new task. newsId is not set here and stays "0".
     */
    public static void start(Context context, String commentId, String feedId, String postUid) {
        Intent starter = new Intent(context, CommentFloorActivity.class);
        starter.putExtra("feed_id", feedId);
        starter.putExtra("comment_id", commentId);
        starter.putExtra("post_uid_id", postUid);
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * Same as start but also passes "news_id", which then goes with every request.
     */
    public static void startWithNews(Context context, String commentId, String feedId, String postUid,String newsId) {
        Intent starter = new Intent(context, CommentFloorActivity.class);
        starter.putExtra("feed_id", feedId);
        starter.putExtra("comment_id", commentId);
        starter.putExtra("post_uid_id", postUid);
        starter.putExtra("news_id", newsId);
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * Builds the per-row action menu. The flags choose which entries show. The title is the
     * author's name followed by the text, with "[图片]" added when the header comment has images.
     * Each chosen action checks login and connectivity before acting.
     */
    private void showMoreDialog(final int position, boolean canDelete, boolean canBan,boolean isOwnPost) {
        // Opening the menu again while it is showing only closes it. No new dialog is built.
        if (settingDialog != null && settingDialog.isShowing()) {
            settingDialog.cancel();
            return;
        }
        settingDialog = new DynamicPageDialog(this, R.style.yb_setting_dialog);
        settingDialog.setPermissions(canDelete, canBan, isOwnPost);
        // Index 0 holds the header comment, and every other index holds a Reply. That is how
        // showReplyList and the receiver fill items.
        if (items.get(position) instanceof ApiLocalPB.GetCommentData) {
            String dragItemTitle = commentData.getInfo().getNickName() + "：";
            String imgDesc = "";
            if (commentData.getInfo().getImageList() != null) {
                if (commentData.getInfo().getImageCount() > 0) {
                    imgDesc = "[图片]";
                }
            }
            String dragItemContent = commentData.getInfo().getContent();
            settingDialog.setTitleInfo(true, dragItemTitle, dragItemContent + imgDesc);
        } else if (items.get(position) instanceof ApiLocalPB.Reply) {
            ApiLocalPB.Reply selectedReply = (ApiLocalPB.Reply) items.get(position);
            String dragItemTitle;
            String dstName = "";
            // A dstReplyId of "0" means the reply answers the comment itself. Any other id means
            // it answers another reply, so " 回复 " and that reply's author are added to the title.
            if (!selectedReply.getDstReplyId().equals("0")) {
                //回复别人
                dstName += " 回复 " + selectedReply.getDstNickName();
            }
            dragItemTitle = selectedReply.getNickName() + dstName + "：";
            String dragItemContent = selectedReply.getContent();
            settingDialog.setTitleInfo(true, dragItemTitle, dragItemContent);
        }
        // The flag values map to these actions: 0 opens the reply editor, 1 reports, 2 asks to
        // confirm a delete, 3 opens the ban page, 4 and 5 ask to confirm a delete with a seven-day
        // ban or a permanent ban, and 6 only closes the menu.
        settingDialog.setItemClickListener(new DynamicPageDialog.SettingDialogItemClickListener() {
            @Override
            public void onItemClick(int flag) {
                switch (flag) {
                    case 0:
                        if (LoginUserManager.getInstance().isLogin()) {
                            if (YbNetUtil.isConnected()) {
                                if (items.get(position) instanceof ApiLocalPB.GetCommentData) {
                                    CommentPublisherActivity.startReplyToComment(CommentFloorActivity.this, feedId, commentData.getInfo().getId(),
                                            postUid, 0, commentData.getInfo().getNickName(), 1,newsId);
                                } else if (items.get(position) instanceof ApiLocalPB.Reply) {
                                    CommentPublisherActivity.startReplyToReply(CommentFloorActivity.this, feedId, postUid, commentData.getInfo().getId(),
                                            0, ((ApiLocalPB.Reply) items.get(position)).getId(),
                                            ((ApiLocalPB.Reply) items.get(position)).getNickName(),
                                            ((ApiLocalPB.Reply) items.get(position)).getContent(), 2,newsId);
                                }
                            } else {
                                ToastUtil.showToastRes(CommentFloorActivity.this, R.string.NoConnect, 0);
                            }
                        } else {
                            CommentManager.requestLogin();
                        }
                        break;
                    case 1:
                        if (LoginUserManager.getInstance().isLogin()) {
                            if (YbNetUtil.isConnected()) {
                                if (items.get(position) instanceof ApiLocalPB.GetCommentData) {
                                    // The header row is read from index 0, which is the only place
                                    // showReplyList puts the comment.
                                    ApiLocalPB.GetCommentData selectedFloor = (ApiLocalPB.GetCommentData) items.get(0);
                                    String imgDesc = "";
                                    if (selectedFloor.getInfo().getImageList() != null) {
                                        if (selectedFloor.getInfo().getImageCount() > 0) {
                                            imgDesc = "[图片]";
                                        }
                                    }
                                    // The report screen is started from the app context rather
                                    // than this activity. The number passed (2 for the comment, 3
                                    // for a reply) is its content type argument.
                                    CommentReportActivity.start(CommentManager.appContext, 2, selectedFloor.getInfo().getAvatar()
                                            , selectedFloor.getInfo().getNickName(), selectedFloor.getInfo().getContent() + imgDesc,
                                            String.valueOf(selectedFloor.getInfo().getId()));
                                } else if (items.get(position) instanceof ApiLocalPB.Reply) {
                                    ApiLocalPB.Reply selectedReply = (ApiLocalPB.Reply) items.get(position);
                                    CommentReportActivity.start(CommentManager.appContext, 3, selectedReply.getAvatar()
                                            , selectedReply.getNickName(), selectedReply.getContent(),
                                            selectedReply.getId());
                                }
                            } else {
                                ToastUtil.showToastRes(CommentFloorActivity.this, R.string.NoConnect, 0);
                            }
                        } else {
                            CommentManager.requestLogin();
                        }
                        break;
                    case 2:
                        if (LoginUserManager.getInstance().isLogin()) {
                            if (YbNetUtil.isConnected()) {
                                if (items.get(position) instanceof ApiLocalPB.GetCommentData) {
                                    String msgInfo = "确定删除该评论吗";
                                    showConfirmDialog(position, msgInfo, deleteType);
                                } else if (items.get(position) instanceof ApiLocalPB.Reply) {
                                    String msgInfo = "确定删除该回复吗";
                                    showConfirmDialog(position, msgInfo, deleteType);
                                }
                            } else {
                                ToastUtil.showToastRes(CommentFloorActivity.this, R.string.NoConnect, 0);
                            }
                        } else {
                            CommentManager.requestLogin();
                        }

                        break;
                    case 3:
                        if (LoginUserManager.getInstance().isLogin()) {
                            if (YbNetUtil.isConnected()) {
                                if (items.get(position) instanceof ApiLocalPB.GetCommentData) {
                                    // Opens the separate ban screen with the author's avatar, name
                                    // and uid, and with postUid as the dstUid.
                                    AccountBannedBean bannedBean = new AccountBannedBean();
                                    bannedBean.avatar = commentData.getInfo().getAvatar();
                                    bannedBean.nickname = commentData.getInfo().getNickName();
                                    bannedBean.bannedUid = commentData.getInfo().getUid();
                                    bannedBean.dstUid = postUid;
                                    AccountBannedActivity.start(CommentFloorActivity.this, bannedBean);
                                } else if (items.get(position) instanceof ApiLocalPB.Reply) {
                                    ApiLocalPB.Reply selectedReply = (ApiLocalPB.Reply) items.get(position);
                                    AccountBannedBean bannedBean = new AccountBannedBean();
                                    bannedBean.avatar = selectedReply.getAvatar();
                                    bannedBean.nickname = selectedReply.getNickName();
                                    bannedBean.bannedUid = selectedReply.getUid();
                                    bannedBean.dstUid = postUid;
                                    AccountBannedActivity.start(CommentFloorActivity.this, bannedBean);
                                }
                            } else {
                                ToastUtil.showToastRes(CommentFloorActivity.this, R.string.NoConnect, 0);
                            }
                        } else {
                            CommentManager.requestLogin();
                        }
                        break;
                    case 4:
                        if (LoginUserManager.getInstance().isLogin()) {
                            if (YbNetUtil.isConnected()) {
                                // Flags 4 and 5 do not check the row type here. showConfirmDialog
                                // decides between the header and a reply when the user confirms.
                                String msgInfo = "确定删除评论并封禁7天吗？";
                                showConfirmDialog(position, msgInfo, banSevenDaysType);
                            } else {
                                ToastUtil.showToastRes(CommentFloorActivity.this, R.string.NoConnect, 0);
                            }

                        } else {
                            CommentManager.requestLogin();
                        }
                        break;
                    case 5:
                        if (LoginUserManager.getInstance().isLogin()) {
                            if (YbNetUtil.isConnected()) {
                                String msgInfo = "确定删除评论并永久封禁吗？";
                                showConfirmDialog(position, msgInfo, banForeverType);
                            } else {
                                ToastUtil.showToastRes(CommentFloorActivity.this, R.string.NoConnect, 0);
                            }
                        } else {
                            CommentManager.requestLogin();
                        }

                        break;
                    case 6:
                        settingDialog.cancel();
                        break;
                    default:
                        break;
                }
                // Closes the menu after every flag, including the ones that open another dialog or
                // screen.
                settingDialog.cancel();
            }
        });
        settingDialog.setCanceledOnTouchOutside(true);
        settingDialog.show();
    }

    /**
     * On confirm, deleteType sends the header or a reply down the delete path. Any other type
     * first asks the presenter to ban the author and passes the row position along, so that
     * onBanSuccess can then delete that same row.
     */
    private void showConfirmDialog(final int position, String msgInfo, final int type) {
        confirmDialog = new CommonSdkDialog.Builder(CommentFloorActivity.this)
                .setMessage(msgInfo)
                .setConfirmButton("确定", new CommonSdkDialog.OnConfirmListener() {
                    @Override
                    public boolean onConfirm() {
                        // The row is looked up again when the user confirms, not when the dialog
                        // opens. Any change to items between those moments decides which row gets
                        // acted on.
                        if (items.get(position) instanceof ApiLocalPB.GetCommentData) {
                            if (type == deleteType) {
                                requestDeleteFloor(true);
                            } else {
                                // For a ban, the type value (3 or 5) and the position go to
                                // banUser as they are.
                                loadingDialog.show();
                                floorPresenter.banUser(((ApiLocalPB.GetCommentData) items.get(position)).getInfo().getUid(),
                                        type, position);
                            }

                        } else if (items.get(position) instanceof ApiLocalPB.Reply) {
                            if (type == deleteType) {
                                requestDeleteReply(position, true);
                            } else {
                                loadingDialog.show();
                                floorPresenter.banUser(((ApiLocalPB.Reply) items.get(position)).getUid(),
                                        type, position);
                            }

                        }
                        // Returning true from either button is taken as closing the dialog.
                        return true;
                    }
                })
                .setCancelButton("取消", new CommonSdkDialog.OnCancelListener() {
                    @Override
                    public boolean onCancel() {
                        return true;
                    }
                }).build();
        confirmDialog.show();
    }

    /**
     * The header comment is identified by commentId, not by a row. isOnlyDelete is true for a
     * plain delete and false when the delete follows a ban.
     */
    private void requestDeleteFloor(boolean isOnlyDelete) {
        loadingDialog.show();
        floorPresenter.updateCommentState(commentId, postUid, isOnlyDelete);
    }

    /**
     * 删除回复
     */
    private void requestDeleteReply(final int position, boolean isOnlyDelete) {
        loadingDialog.show();
        // The reply's id is turned into a String by joining it to "". The position goes along so
        // the result callback can remove that row.
        floorPresenter.updateReplyState("" + ((ApiLocalPB.Reply) items.get(position)).getId(), postUid, position, isOnlyDelete);
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
        // isDoubleClick filters out repeated taps before any menu is opened.
        if (!floorPresenter.isDoubleClick()) {
            if (item instanceof ApiLocalPB.Reply) {
                //点击回复内容
                if (LoginUserManager.getInstance().isLogin()) {
                    // Delete and ban permissions come from the reply's power field. The own-post
                    // flag compares the logged-in uid with the reply author's uid. Logged-out
                    // users get a menu with every permission off.
                    boolean canBan = ((ApiLocalPB.Reply) item).getPower().getHasBan();
                    showMoreDialog(position, ((ApiLocalPB.Reply) item).getPower().getHasDelete(), canBan,
                            LoginUserManager.getInstance().getUid().equals(((ApiLocalPB.Reply) items.get(position)).getUid()));
                } else {
                    showMoreDialog(position, false, false,false);
                }
            } else if (item instanceof ApiLocalPB.GetCommentData) {
                //点击评论内容
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
        return false;
    }

    /**
     * Clears the rows only when isClear is true. Any other value leaves the list as it is.
     */
    public void clearItems(boolean isClear) {
        if (isClear) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemMultiClick(final int position, int type, Object item) {
        if (!floorPresenter.isDoubleClick()) {
            switch (type) {
                case 3:
                    //点击评论用户
                    String uid = "";
                    if (items.get(position) instanceof ApiLocalPB.GetCommentData) {
                        uid = ((ApiLocalPB.GetCommentData) items.get(position)).getInfo().getUid();
                    } else if (items.get(position) instanceof ApiLocalPB.Reply) {
                        uid = ((ApiLocalPB.Reply) items.get(position)).getUid();
                    }
                    if (TextUtils.isEmpty(uid)) {
                        break;
                    }
                    break;
                // For this type the item is the image URL string itself. It opens a preview of one
                // image starting at index 0.
                case 12:
                    String largeUrl = (String) item;
                    ImagePreviewActivity.launch(this, new String[]{largeUrl}, 0, 0);
                    break;
                // Likes only apply to the header row. The current isLiked state goes to the
                // presenter so it can toggle it, and the answer comes back through onLikeResult.
                case 1:
                    if (items.get(position) instanceof ApiLocalPB.GetCommentData) {
                        //点赞
                        likePresenter.updateLike(((ApiLocalPB.GetCommentData) items.get(position)).getInfo().getIsLiked(),
                                ((ApiLocalPB.GetCommentData) items.get(position)).getInfo().getId(), position,newsId,feedId);
                    }
                    break;
                // Opens the menu for the header comment, with permissions and ownership taken from
                // commentData rather than from the clicked row.
                case 5:
                    if (LoginUserManager.getInstance().isLogin()) {
                        boolean canBan = commentData.getInfo().getPower().getHasBan();
                        showMoreDialog(position, commentData.getInfo().getPower().getHasDelete(), canBan,LoginUserManager.getInstance().getUid().equals(commentData.getInfo().getUid()));
                    } else {
                        showMoreDialog(position, false, false,false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //请求网络数据
    @Override
    public void showComment(ApiLocalPB.GetCommentData result) {
        // A null result shows the error screen and no reply fetch is made. A valid result saves
        // the comment, puts its reply count in the title, and chains the reply fetch for the
        // current page.
        if (result != null) {
            refreshLayout.setEnableRefresh(true);
            commentData = result;
            toolbarTitle.setText(commentData.getInfo().getReplies() + "条" + "回复");
            floorPresenter.fetchReplyList(feedId, postUid, commentId, page,newsId);
        } else {
            stateLayout.showError();
        }
    }

    @Override
    public void setReplyCount(int count) {
        // The count is compared against three fixed codes. Any of them closes the activity. After
        // that the commit bar is hidden, and the list is reset to the error screen on page 1 or
        // the load-more footer is marked failed on later pages.
        int stateCode=count;
        if (stateCode == 3001 || stateCode == 3101 || stateCode == 1001) {
            finish();
        }
        commitBar.setVisibility(View.GONE);
        if (page == 1) {
            items.clear();
            adapter.notifyDataSetChanged();
            stateLayout.showError();
        } else {
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void onLikeResult(boolean isLike, int position) {
        // isLike is the state before the toggle. For example, a header with 10 likes and isLike
        // true becomes 9 likes and unliked, while isLike false makes it 11 and liked.
        long oldLikeCount = ((ApiLocalPB.GetCommentData) items.get(position)).getInfo().getLikes();
        long nowLikeCount;
        if (isLike) {
            //取消点赞
            nowLikeCount = oldLikeCount - 1;
        } else {
            nowLikeCount = oldLikeCount + 1;
        }
        ((ApiLocalPB.GetCommentData) items.get(position)).getInfo().setLikes(nowLikeCount);
        ((ApiLocalPB.GetCommentData) items.get(position)).getInfo().setIsLiked(!isLike);
        // The header is changed right away, but the list redraw is posted 500 ms later on a
        // Handler for the current thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    public void updateLike(int position, String msg, int index) {
        // Shows the presenter's message and redraws only the row at index.
        ToastUtil.showToast(this, msg, 0);
        adapter.notifyItemChanged(index);
    }

    //更出过来的评论列表
    @Override
    public void showReplyList(ApiLocalPB.ReplyListData replyInfo) {
        //清空数据
        if (page == 1) {
            // Page 1 replaces the whole list. It also clears the no-more-data state, so load-more
            // works again after a refresh that follows reaching the end.
            items.clear();
            adapter.notifyDataSetChanged();
            //重置成可以上拉加载的状态
            refreshLayout.setNoMoreData(false);
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }


        // A null response or a null reply list only closes the indicators, which leaves page 1
        // empty and any later page unchanged.
        if (replyInfo != null) {
            if (replyInfo.getReplyList() != null) {
                if (page == 1) {
                    stateLayout.showContent();
                    // The header is added only on page 1, which keeps it at index 0. Other code
                    // reads items.get(0) as the comment.
                    items.add(commentData);
                }
                items.addAll(replyInfo.getReplyList());
                //设置没有更多数据
                if (replyInfo.getTotalPage() <= page || replyInfo.getReplyList().size() < 20) {
                    // Paging stops when the server's total page count has been reached or when a
                    // page comes back with fewer than 20 replies. For example, 15 replies on page
                    // 1 end paging even if totalPage is larger.
                    refreshLayout.setNoMoreData(true);
                }
                adapter.notifyDataSetChanged();
                // The commit bar is only shown after a page of replies has loaded.
                commitBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDeleteClick() {
        // A failed first load clears the list and shows the error screen. A failed later page
        // undoes the page++ from onLoadMore, so the next pull asks for the same page again. For
        // example, a failure on page 3 sets page back to 2.
        if (page == 1) {
            items.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            stateLayout.showError();
            commitBar.setVisibility(View.GONE);
        } else {
            page--;
            refreshLayout.finishLoadMore(false);
            commitBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBanSuccess(int position) {
        loadingDialog.dismiss();
        // Position 0 is the header comment, so a ban on its author is followed by deleting the
        // whole comment. Any other position deletes that reply. Both pass false, which picks the
        // combined ban-and-delete messages.
        if (position == 0) {
            requestDeleteFloor(false);
        } else {
            requestDeleteReply(position, false);
        }
    }

    @Override
    public void hideNetWaitingDialog() {
        // Closes the waiting dialog and shows the no-connection toast.
        loadingDialog.dismiss();
        ToastUtil.showToastRes(this, R.string.NoConnect, 0);
    }

    @Override
    public void setHasMore(boolean isOnly) {
        // isOnly picks the plain delete toast or the ban-and-delete toast. A broadcast with the
        // feed id, plus the comment id when index 0 is still the header, lets other screens
        // refresh. Then this screen closes.
        loadingDialog.dismiss();
        if (isOnly) {
            ToastUtil.showToast(this, "删除成功", 0);
        } else {

            ToastUtil.showToast(this, "封禁&删除成功", 0);
        }
        Intent intent = new Intent("com.evmeto.comment.reply.floor.header");
        intent.putExtra("feed_id", feedId);
        if (items.get(0) instanceof ApiLocalPB.GetCommentData) {
            intent.putExtra("comment_id", ((ApiLocalPB.GetCommentData) items.get(0)).getInfo().getId());
        }
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void setRefreshing(boolean isOnly) {
        // Only closes the waiting dialog and shows a failure toast. The list stays as it is.
        loadingDialog.dismiss();
        if (isOnly) {
            ToastUtil.showToast(this, "删除失败", 0);
        } else {

            ToastUtil.showToast(this, "封禁&删除失败", 0);
        }
    }

    @Override
    public void updateLikeState(int position, boolean isOnly) {
        // The reply is read before it is removed, because remove shifts the later rows down one
        // place and its id is still needed for the broadcast.
        ApiLocalPB.Reply selectedReply = (ApiLocalPB.Reply) items.get(position);
        loadingDialog.dismiss();
        items.remove(position);
        // Lowers the header's reply count by one. This relies on index 0 still holding the
        // GetCommentData header.
        long totalReplyCount = ((ApiLocalPB.GetCommentData) items.get(0)).getInfo().getReplies() - 1;
        ((ApiLocalPB.GetCommentData) items.get(0)).getInfo().setReplies(totalReplyCount);
        adapter.notifyDataSetChanged();
        if (isOnly) {
            ToastUtil.showToast(this, "删除成功", 0);
        } else {

            ToastUtil.showToast(this, "封禁&删除成功", 0);
        }
        //通知列表刷新
        Intent intent = new Intent("com.evmeto.comment.reply.floor.item");
        intent.putExtra("feed_id", feedId);
        intent.putExtra("comment_id", ((ApiLocalPB.GetCommentData) items.get(0)).getInfo().getId());
        intent.putExtra("reply_id", selectedReply.getId());
        // Sent through the app context, carrying the feed, comment and reply ids, so other lists
        // can drop the same reply.
        CommentManager.appContext.sendBroadcast(intent);
    }

    @Override
    public void showEmpty() {
        // Closes the waiting dialog and shows the delete-failed toast.
        loadingDialog.dismiss();
        ToastUtil.showToast(this, "删除失败", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only registered when initReceiver created it, so the null check avoids
        // unregistering one that was never registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * An inner class, so it can reset page and change items and the adapter of the activity that
     * owns it.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //获取广播接收事件
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                int actionNumber;
                // Maps the action string to a small number. Unknown actions become -1 and are
                // ignored by the second switch.
                switch (action) {
                    case "com.douyusdk.login":
                        actionNumber = 0;
                        break;
                    case "com.evmeto.comment.reply":
                        actionNumber = 1;
                        break;
                    default:
                        actionNumber = -1;
                }
                switch (actionNumber) {
                    case 0:
                        // After a login the whole screen reloads from page 1, so that permissions
                        // and like state reflect the new user.
                        page = 1;
                        stateLayout.showLoading();
                        loadData();
                        break;
                    case 1:
                        // The new reply comes as serialized protobuf bytes in "dynamic_reply". If
                        // the bytes cannot be parsed, the stack trace is printed and the list is
                        // left unchanged.
                        byte[] bytes = intent.getByteArrayExtra("dynamic_reply");
                        ApiPBProto.Reply pbBean;
                        try {
                            pbBean = ApiPBProto.Reply.parseFrom(bytes);
                            // The new reply is added at the end of the list, whatever page has
                            // been loaded so far.
                            items.add(new ApiLocalPB.Reply(pbBean));
                            // The header's reply count goes up by one only when index 0 really
                            // holds the comment. An empty list or a missing header skips this
                            // step.
                            if (items.size() > 0 && items.get(0) instanceof ApiLocalPB.GetCommentData) {
                                ((ApiLocalPB.GetCommentData) items.get(0)).getInfo().setReplies(((ApiLocalPB.GetCommentData) items.get(0)).getInfo().getReplies() + 1);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
