/*
 * Shows a paged list of the hottest comments for one feed and lets the user like, reply to,
 * report, delete or ban through a long menu. The intent extras fill feedId, userId and newsId,
 * which are passed to every presenter call and to the reply item binder. Results come back through
 * the view callbacks and change the shared comments list, the page counter and commentCount before
 * the adapter is notified. A broadcast receiver registered in onCreate and removed in onDestroy
 * keeps the list in step with logins and with replies added or deleted on other screens.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.R;
import com.evmeto.comment.adapter.viewholder.CurrencyParentItem;
import com.evmeto.comment.adapter.viewholder.ReplyItem;
import com.evmeto.comment.bean.AccountBannedBean;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.bean.ApiLocalPB.Comment;
import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.bean.CurrencyBean;
import com.evmeto.comment.data.LoginUserManager;
import com.evmeto.comment.listener.BaseItemMultiClickListener;
import com.evmeto.comment.presenter.CommentLikePresenter;
import com.evmeto.comment.presenter.CommentListPresenter;
import com.evmeto.comment.presenter.iview.CommentDetailView;
import com.evmeto.comment.presenter.iview.CommentLikeView;
import com.evmeto.comment.utils.ToastUtil;
import com.evmeto.previewimage.module_image_preview.widget.ActionSelectorDialog;
import com.evmeto.comment.widget.CommonSdkDialog;
import com.evmeto.comment.widget.StateLayout;
import com.evmeto.comment.widget.ToastDialog;
import com.evmeto.comment.widget.multitypeadapter.MultiTypeAdapter;
import com.evmeto.comment.widget.multitypeadapter.base.OnItemClickListener;
import com.evmeto.comment.widget.spannable.utils.SpannableParserHelper;
import com.evmeto.lib.libpullupanddown.DYPullFooter;
import com.evmeto.lib.libpullupanddown.DYRefreshLayout;
import com.evmeto.ybutil.YbConvertUtil;
import com.evmeto.ybutil.YbNetUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Descriptions:  资讯详情页最热评论
 *
 */
public class HotCommentActivity extends BaseFragmentActivity implements View.OnClickListener, BaseItemMultiClickListener,
        CommentDetailView, CommentLikeView, OnItemClickListener, OnLoadMoreListener, OnRefreshListener {

    /**
     * Total comment count for the title; it is set from the server total on each load and lowered
     * by one locally after each successful removal.
     */
    private long commentCount;
    private CommentLikePresenter likePresenter;
    private CommentListPresenter commentPresenter;

    private String feedId;                 // 当前动态id
    /**
     * One-based page number of the last page requested; refresh resets it to 1, load-more
     * increments it, and a failed load-more rolls it back.
     */
    private int page = 1;                  // 评论分页页数

    private StateLayout stateLayout;       // 状态 layout
    private RecyclerView recyclerView;     // 评论列表
    private TextView titleView;            // 标题
    private DYRefreshLayout refreshLayout; // 刷新组件

    private CommonSdkDialog confirmDialog; //删除1：普通评论删除确认
    private CommonSdkDialog banDialog;     //删除2：封禁删除
    private ToastDialog toastDialog;       //删除/封禁请求中的加载提示

    /**
     * Owner of the feed; it also grants delete rights in the menu when it equals the logged-in
     * uid.
     */
    private String userId = "";             //评论归属用户id
    private String newsId = "0";
    private MyBroadcastReceiver receiver;

    private MultiTypeAdapter adapter = new MultiTypeAdapter(); // 适配器
    /**
     * Backing list shared with the adapter through setItems, so every change here needs a notify
     * call before the list shows it.
     */
    private ArrayList<Object> comments = new ArrayList<>();    // 评论列表
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras has to run before initViews, because the ReplyItem binder registered
        // there receives the feedId, userId and newsId values at that moment and does not see
        // later changes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity_list);
        setStatusBar(this, 0, true);

        commentPresenter = new CommentListPresenter(1);
        commentPresenter.attachView(this);

        likePresenter = new CommentLikePresenter();
        likePresenter.attachView(this);
        registerLoginReceiver();
        readIntentExtras();
        initViews();
        loadComments();

    }

    /**
     * Listens for login, logout and reply change actions; RECEIVER_NOT_EXPORTED, used from Android
     * O on, keeps broadcasts from other apps from reaching it.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.douyusdk.login");
        filter.addAction("com.douyusdk.logout");
        filter.addAction("com.evmeto.comment.reply");
        filter.addAction("com.evmeto.comment.reply.floor.header");
        filter.addAction("com.evmeto.comment.reply.floor.item");
        receiver = new MyBroadcastReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 初始化相关参数
     */
    private void readIntentExtras() {
        // Each extra overwrites its field only when it is present, so a missing user_id keeps "",
        // a missing news_id keeps "0", and a missing feed_id leaves feedId null.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("feed_id") != null) {
                feedId = intent.getStringExtra("feed_id");
            }
            if (intent.getStringExtra("user_id") != null) {
                userId = intent.getStringExtra("user_id");
            }
            if (intent.getStringExtra("news_id") != null) {
                newsId = intent.getStringExtra("news_id");
            }
        }
    }

    /**
     * init views
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.comment_toolbar_title);
        refreshLayout = (DYRefreshLayout) findViewById(R.id.comment_refresh_layout);
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        // Pull-down triggers onRefresh, and pull-up triggers onLoadMore; both are implemented by
        // this activity.
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setRefreshFooter(new DYPullFooter(this));
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollBounce(true);
        adapter.register(CurrencyBean.class, new CurrencyParentItem());
        adapter.register(ApiLocalPB.Comment.class, new ReplyItem(this, this, feedId, userId, newsId, true));
        adapter.setItems(comments);
        adapter.setOnItemClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.comment_load_more_rec);
        recyclerView.setLayoutManager(layoutManager);
        // Animations are turned off, so the frequent notifyDataSetChanged calls redraw at once
        // without fade effects.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // The retry action in the error or empty state starts again from page 1 and shows the
        // loading view until showHotComments or the failure callback replaces it.
        stateLayout.setOnViewRefreshListener(new StateLayout.OnViewRefreshListener() {
            @Override
            public void onRefresh() {
                stateLayout.showLoading();
                page = 1;
                loadComments();
            }
        });
        ((ImageView) findViewById(R.id.comment_toolbar_back)).setOnClickListener(this);

        toastDialog = new ToastDialog.Builder(this).build();

    }

    /**
     * 加载最热评论
     */
    private void loadComments() {
        // The request is async; success comes back to showHotComments and failure to
        // onDeleteClick, and both read the current page to decide between replacing and appending.
        commentPresenter.fetchHotComments(page, feedId, userId, newsId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.comment_toolbar_back) {
            finish();
        }
    }

    /**
     * autoRefresh plays the header animation and fires the OnRefreshListener, which reloads from
     * page 1.
     */
    public void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        loadComments();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (comments.size() != 0) {
            page++;
            loadComments();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showCommentList(final ApiLocalPB.CommentListData res) {

    }

    @Override
    public void setCommentCount(int count) {

    }

    @Override
    public void onLikeResult(final boolean isLiked, final int position) {
        long count = ((ApiLocalPB.Comment) comments.get(position)).getLikes();
        // 取反操作
        count = !isLiked ? (count + 1) : (count - 1);
        ((ApiLocalPB.Comment) comments.get(position)).setLikes(count);
        ((ApiLocalPB.Comment) comments.get(position)).setIsLiked(!isLiked);
        // The redraw is delayed by 500 ms on the main looper, and the whole list is notified, not
        // just the one position.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    public void updateLike(int status, String msg, int position) {
        ToastUtil.showToast(HotCommentActivity.this, msg, Toast.LENGTH_SHORT);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void showHotComments(ApiLocalPB.HotCommentData data) {
        // 清空数据
        if (page == 1) {
            comments.clear();
            refreshLayout.setNoMoreData(false);
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        // Null data returns before the title or state layout is touched, so a first page with null
        // data keeps showing whatever state was on screen.
        if (data == null || data.getCommentList() == null) {
            return;
        }
        commentCount = data.getTotal();

        // 设置标题
        titleView.setText("最热评论（" + YbConvertUtil.formatCount(this.commentCount) + "）");
        if (page == 1) {
            stateLayout.showContent();
        }
        comments.addAll(data.getCommentList());
        // Paging ends when the current page is the last one (for example totalPage 3 and page 3),
        // when the server reports zero pages, or when a page has fewer than 20 items.
        if (data.getTotalPage() == page || data.getTotalPage() == 0 || data.getCommentList().size() < 20) {
            refreshLayout.setNoMoreData(true);
        }
        adapter.notifyDataSetChanged();
        // Checked after appending, so the empty view shows only when the first page and all later
        // pages together gave nothing.
        if (comments.size() == 0) {
            stateLayout.showEmpty();
        }
    }

    // 加载失败：首页展示错误页，加载更多时回退页码
    @Override
    public void onDeleteClick() {
        // After a failed first page the list is cleared and the error view is shown. After a
        // failed later page the page number is lowered so that the next pull asks for the same
        // page again; for example page 2 falls back to 1 and the next onLoadMore asks for 2 again.
        if (page == 1) {
            refreshLayout.finishRefresh();
            comments.clear();
            adapter.notifyDataSetChanged();
            stateLayout.showError();
        } else {
            refreshLayout.finishLoadMore(false);
            page--;
        }
    }

    @Override
    public void updateComment(ApiLocalPB.Comment c, int position, boolean isNews) {
        // The loading dialog is dismissed and then shown again by deleteComment, which starts the
        // delete request with the comment's id and the same position and flag.
        toastDialog.dismiss();
        deleteComment(c.getId(), position, isNews);
    }

    @Override
    public void hideLoading() {
        // Closes the loading dialog and shows the ban failure toast.
        toastDialog.dismiss();
        ToastUtil.showToast(HotCommentActivity.this, "封禁失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void updateLikeState(int type, boolean isNews) {
        if (isNews) {
            ToastUtil.showToast(HotCommentActivity.this, "删除成功", Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(HotCommentActivity.this, "封禁&删除成功", Toast.LENGTH_SHORT);
        }
        toastDialog.dismiss();
        // type is used as a list index, so it has to still point at the removed comment; a list
        // changed between the request and the reply, for example by a refresh, would remove a
        // different row.
        comments.remove(type);
        commentCount--;
        // 设置标题
        titleView.setText("最热评论（" + YbConvertUtil.formatCount(commentCount) + "）");
        adapter.notifyDataSetChanged();

    }

    @Override
    public void showMessage(String msg) {
        toastDialog.dismiss();
        ToastUtil.showToast(HotCommentActivity.this, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 评论item的点击事件
     *
     * @param position
     * @param id       1 -> 点赞的icon及count图标 2 -> 回复的icon及count图标
     * @param data     数据
     */
    @Override
    public void onItemMultiClick(int position, int id, Object data) {
        if (commentPresenter.isDoubleClick()) {
            return;
        }
        // The cast assumes the row at this position is a Comment; the multi-click callback is
        // wired through the ReplyItem binder registered for Comment rows.
        Comment cb = (Comment) comments.get(position);
        switch (id) {
            case 1: // 点赞
                likePresenter.updateLike(cb.getIsLiked(), cb.getId(), position, newsId, feedId);
                break;
            case 2: // 回复
                // Request code 102 and the row position go to the publisher, and the position
                // comes back in the reply broadcast so the new reply lands on the same row.
                CommentPublisherActivity.startReplyToComment(this, feedId, cb.getId(), userId, position, cb.getNickName(), 102, newsId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
        if (commentPresenter.isDoubleClick()) {
            return;
        }
        // Only Comment rows open the menu; clicks on any other registered type do nothing.
        if (data instanceof Comment) {
            showCommentMenu((Comment) data, position);
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
        return false;
    }

    /**
     * 评论点击时的menu展示
     *
     * @param comment  评论
     * @param position 位置
     */
    public void showCommentMenu(final Comment comment, final int position) {
        if (commentPresenter.isDoubleClick()) {
            return;
        }
        // Comments with images get a "[图片]" marker added to the preview text, because the header
        // shows text only.
        String pic = "";
        if (comment.getImageList() != null && comment.getImageCount() > 0) {
            pic = "[图片]";
        }
        SpannableString prefix = new SpannableString(comment.getNickName() + " : " + SpannableParserHelper.getInstance().parse(comment.getContent() + pic));
        // Only the "nickname : " prefix is colored black. For a nickname "Ann" the span covers
        // characters 0 to 6, and the parsed content after it keeps its own styling.
        prefix.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black_000000)), 0, (comment.getNickName() + " : ")
                .length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        List<String> listItem = new ArrayList<String>();
        listItem.add("回复");
        // An empty uid means the user is logged out. Such a user sees report but never delete or
        // the ban entries, although reply and report still ask for login when chosen.
        String selfName = LoginUserManager.getInstance().getUid();
        // 非自己的评论可以进行举报
        if (TextUtils.isEmpty(selfName) || !selfName.equals(comment.getUid())) {
            listItem.add("举报");
        }
        // 是本人评论或对方资讯或运营可以删除
        if (!TextUtils.isEmpty(selfName) && (selfName.equals(comment.getUid()) || selfName.equals(userId) || comment.getPower().getHasDelete())) {
            listItem.add("删除");
        }
        //是运营后台且不能封禁自己
        boolean isOperation = comment.getPower().getHasBan();
        if (isOperation && !TextUtils.isEmpty(selfName) && !selfName.equals(comment.getUid())) {
            listItem.add("账号封禁");
            listItem.add("删除&封禁7天");
            listItem.add("删除&封禁永久");
        }
        final ActionSelectorDialog dialog = new ActionSelectorDialog(this, R.style.yb_setting_dialog, prefix, listItem, R.color
                .orange_ff7700);
        dialog.setOnMenuSelectListener(new ActionSelectorDialog.OnMenuSelectListener() {
            @Override
            public void onMenuSelect(View view, int index, String text) {
                // The dispatch matches on the label text, so these strings must stay the same as
                // the ones added to listItem above.
                switch (text) {
                    case "回复":
                        if (LoginUserManager.getInstance().isLogin()) {
                            CommentPublisherActivity.startReplyToComment(HotCommentActivity.this, feedId, comment.getId(), userId, position, comment
                                    .getNickName(), 102, newsId);
                        } else {
                            CommentManager.requestLogin();
                        }
                        break;
                    case "举报":
                        if (LoginUserManager.getInstance().isLogin()) {
                            String pic = "";
                            if (comment.getImageList() != null && comment.getImageCount() > 0) {
                                pic = "[图片]";
                            }
                            // The report screen is started with the application context, not this
                            // activity, and uses report type 2 and the comment id as a string.
                            CommentReportActivity.start(CommentManager.appContext, 2, comment.getAvatar(), comment.getNickName(),
                                    comment.getContent() + pic, String.valueOf(comment.getId()));
                        } else {
                            CommentManager.requestLogin();
                        }
                        break;
                    case "删除":
                        if (LoginUserManager.getInstance().isLogin()) {
                            if (YbNetUtil.isConnected()) {
                                // The network is checked before the confirm dialog is shown; the
                                // ban options below skip that check here and leave it to the
                                // presenter.
                                showDeleteConfirmDialog(comment.getId(), position, true);
                            } else {
                                ToastUtil.showToastRes(HotCommentActivity.this, R.string.NoConnect, Toast.LENGTH_SHORT);
                            }
                        } else {
                            CommentManager.requestLogin();
                        }
                        break;
                    case "账号封禁":
                        if (LoginUserManager.getInstance().isLogin()) {
                            if (YbNetUtil.isConnected()) {
                                AccountBannedBean bean = new AccountBannedBean();
                                bean.avatar = comment.getAvatar();
                                bean.nickname = comment.getNickName();
                                bean.bannedUid = comment.getUid();
                                // The ban screen gets the feed owner as dstUid and an empty group
                                // name, along with the target's avatar, nickname and uid.
                                bean.dstUid = userId;
                                bean.groupName = "";
                                AccountBannedActivity.start(HotCommentActivity.this, bean);
                            } else {
                                ToastUtil.showToastRes(HotCommentActivity.this, R.string.NoConnect, Toast.LENGTH_SHORT);
                            }
                        } else {
                            CommentManager.requestLogin();
                        }
                        break;
                    case "删除&封禁7天":
                        if (LoginUserManager.getInstance().isLogin()) {
                            // 3 and 5 are the ban type codes passed unchanged to the presenter's
                            // banUser for the 7-day and permanent options.
                            showBanConfirmDialog(3, "删除评论并封禁7天吗？", comment, position, false);
                        } else {
                            CommentManager.requestLogin();
                        }
                        break;
                    case "删除&封禁永久":
                        if (LoginUserManager.getInstance().isLogin()) {
                            showBanConfirmDialog(5, "删除评论并永久封禁吗？", comment, position, false);
                        } else {
                            CommentManager.requestLogin();
                        }
                        break;
                }
                // The menu closes after any choice, including ones that only asked for login.
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 展示删除评论确认dialog
     *
     * @param cid      评论id
     * @param position 位置
     * @param selfName 是否仅删除（不封禁）
     */
    private void showDeleteConfirmDialog(final String cid, final int position, final boolean selfName) {
        // Calling this while the dialog is showing cancels it instead of opening a second one; a
        // new dialog is built each time otherwise, so the captured cid and position are always the
        // latest.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.cancel();
        } else {
            confirmDialog = new CommonSdkDialog.Builder(this).setMessage("确定删除该评论吗？")
                    .setConfirmButton("确定", new CommonSdkDialog.OnConfirmListener() {
                        @Override
                        public boolean onConfirm() {
                            deleteComment(cid, position, selfName);
                            return true;
                        }
                    }).setCancelButton("取消", new CommonSdkDialog.OnCancelListener() {
                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }).build();
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.show();
        }
    }

    /**
     * 展示封禁用户确认dialog
     */
    private void showBanConfirmDialog(final int type, String dialogContent, final Comment comment, final int position, final boolean selfName) {
        if (banDialog != null && banDialog.isShowing()) {
            banDialog.cancel();
        } else {
            // The confirm text puts "确定" in front of the given question, and confirming sends the
            // ban type, comment, row position and flag to the presenter.
            banDialog = new CommonSdkDialog.Builder(this).setMessage("确定" + dialogContent)
                    .setConfirmButton("确定", new CommonSdkDialog.OnConfirmListener() {
                        @Override
                        public boolean onConfirm() {
                            commentPresenter.banUser(type, comment, position, selfName);
                            return true;
                        }
                    }).setCancelButton("取消", new CommonSdkDialog.OnCancelListener() {
                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }).build();
            banDialog.setCanceledOnTouchOutside(true);
            banDialog.show();
        }
    }

    private void deleteComment(String cid, int position, boolean selfName) {
        // The loading dialog stays up until updateLikeState, hideLoading, showMessage or
        // updateComment dismisses it.
        toastDialog.show();
        commentPresenter.updateReplyState(cid, userId, position, selfName);
    }

    /**
     * 详细评论入口
     *
     * @param context  上下文
     * @param feedId   动态id
     * @param userName 动态归属用户id
     */
    public static void start(Context context, String feedId, String userName, String newsId) {
        // The extra keys must match the ones read in readIntentExtras. The context has to be an
        // Activity, because the cast for the transition animation fails otherwise.
        Intent intent = new Intent(context, HotCommentActivity.class);
        intent.putExtra("feed_id", feedId);
        intent.putExtra("user_id", userName);
        intent.putExtra("news_id", newsId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.yb_post_into_anim, R.anim.yb_post_out_anim);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!TextUtils.isEmpty(intentAction)) {
                switch (intentAction) {
                    case "com.douyusdk.login":
                        // After login the list reloads from page 1, so the like states and menu
                        // rights reflect the new user.
                        page = 1;
                        stateLayout.showLoading();
                        loadComments();
                        break;
                    case "com.evmeto.comment.reply":
                        byte[] datas = intent.getByteArrayExtra("dynamic_reply");
                        if (datas == null) {
                            break;
                        }
                        try {
                            // The reply arrives as serialized protobuf bytes, and a parse failure
                            // is only logged.
                            ApiPBProto.Reply reply = ApiPBProto.Reply.parseFrom(datas);
                            int curPosition = intent.getIntExtra("position", -1);
                            // The position from the publisher is trusted only when it is in range,
                            // points at a Comment, and that comment's id matches the reply's
                            // commentId, so a list that was refreshed in the meantime is left
                            // alone.
                            if (curPosition >= 0 && curPosition < comments.size() && comments.get(curPosition) instanceof Comment && ((Comment) comments.get(curPosition))
                                    .getId().equals(reply.getCommentId())) {
                                ((Comment) comments.get(curPosition)).getCommentReplies().add(new ApiLocalPB.Reply(reply));
                                long replyCount = ((Comment) comments.get(curPosition)).getReplies();
                                ((Comment) comments.get(curPosition)).setReplies(replyCount + 1);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "com.evmeto.comment.reply.floor.header":
                        String comment_uid = intent.getStringExtra("comment_id");
                        // Removes only the first comment whose id matches, and does nothing for a
                        // null or empty id.
                        if (comment_uid != null && comment_uid.length() > 0) {
                            for (int i = 0; i < comments.size(); i++) {
                                if (comments.get(i) instanceof ApiLocalPB.Comment) {
                                    if (((ApiLocalPB.Comment) comments.get(i)).getId().equals(comment_uid)) {
                                        comments.remove(i);
                                        break;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    case "com.evmeto.comment.reply.floor.item":
                        String comment_uid_item = intent.getStringExtra("comment_id");
                        String reply_uid = intent.getStringExtra("reply_id");

                        // Searches every comment for the id and removes the matching reply from a
                        // copied list that is then set back. The reply count drops by one for each
                        // match, and the list is notified even when nothing matched.
                        for (int i = 0; i < comments.size(); i++) {
                            if (comments.get(i) instanceof ApiLocalPB.Comment) {
                                if (((ApiLocalPB.Comment) comments.get(i)).getId().equals(comment_uid_item)) {
                                    for (int j = 0; j < ((ApiLocalPB.Comment) comments.get(i)).getCommentReplies().size(); j++) {
                                        if (((ApiLocalPB.Comment) comments.get(i)).getCommentReply(j).getId().equals(reply_uid)) {
                                            List<ApiLocalPB.Reply> comment_reply_list = ((ApiLocalPB.Comment) comments.get(i)).getCommentReplies();
                                            ArrayList<ApiLocalPB.Reply> comment_reply_list_new = new ArrayList<>(comment_reply_list);
                                            comment_reply_list_new.remove(j);
                                            ((ApiLocalPB.Comment) comments.get(i)).setCommentReplies(comment_reply_list_new);
                                            long replyCount = ((ApiLocalPB.Comment) comments.get(i)).getReplies();
                                            ((ApiLocalPB.Comment) comments.get(i)).setReplies(replyCount - 1);
                                        }
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate, so this null check covers an onCreate that
        // failed before registration.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
