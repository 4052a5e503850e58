/*
 * Shows the replies under one comment as a short list and turns each row into a menu of reply,
 * report, delete and ban actions. updateReplies supplies the replies, the parent comment, its
 * index in the outer list and the post author's uid. Binding builds styled rows and the click
 * dialog from these, and getItemCount caps how many rows are visible. Deleting and banning go
 * through confirm dialogs and then protobuf Retrofit calls. A completed delete is announced by
 * broadcast and through OnNotification with the parent index.
 */
package com.evmeto.comment.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.R;
import com.evmeto.comment.bean.AccountBannedBean;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.data.LoginUserManager;
import com.evmeto.comment.data.http.ApiHelper;
import com.evmeto.comment.data.http.retrofit.CommonCallback;
import com.evmeto.comment.data.http.retrofit.RetrofitHelper;
import com.evmeto.comment.module.HeaderHelper;
import com.evmeto.comment.utils.DialogUtil;
import com.evmeto.comment.utils.ToastUtil;
import com.evmeto.comment.views.AccountBannedActivity;
import com.evmeto.comment.views.CommentPublisherActivity;
import com.evmeto.comment.views.CommentReportActivity;
import com.evmeto.previewimage.module_image_preview.widget.ActionSelectorDialog;
import com.evmeto.comment.widget.CommonSdkDialog;
import com.evmeto.comment.widget.ToastDialog;
import com.evmeto.comment.widget.spannable.bean.ReplyUser;
import com.evmeto.comment.widget.spannable.utils.SpannableParserHelper;
import com.evmeto.comment.widget.spannable.widget.SpannableTextView;
import com.evmeto.ybutil.YbNetUtil;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicCommentReplyAdapter extends RecyclerView.Adapter {
    /**
     * Switches the visible cap between 2 rows and 10; see getItemCount.
     */
    private boolean expanded = false;
    /**
     * Id of the parent comment, copied from comment in updateReplies and used when replying to a
     * reply.
     */
    private String commentId;
    /**
     * Uid of the post author. Rows whose uid matches it are marked as author. It is also sent as
     * post_uid on delete and as dstUid when the ban screen opens.
     */
    private String postUid;
    /**
     * Chooses the origin code passed to the reply publisher: 101 when true, 102 otherwise.
     */
    private boolean fromFeed;
    private String feedId;
    private String sourceType;
    /**
     * Index of the parent comment in the outer list, not of a reply; it is reported through
     * OnNotification and passed to the publisher.
     */
    private int position;
    private ApiLocalPB.Comment comment;
    /**
     * Time of the last click accepted by isFastClick, in milliseconds; it is 0 until then, so the
     * first click always passes.
     */
    private long lastClickTime;
    /**
     * Kept so that a second showDeleteConfirm while the dialog is visible closes it instead of
     * stacking another; banDialog plays the same role for showBanConfirm.
     */
    private CommonSdkDialog deleteDialog;
    private CommonSdkDialog banDialog;
    private OnNotification onNotification;
    private Context context;
    private List<ApiLocalPB.Reply> replies;
    /**
     * Loading dialog set by the delete confirm; deleteReply dismisses whichever dialog this field
     * holds when its request ends.
     */
    private ToastDialog loadingDialog;

    /**
     * Receives the parent comment index and the adapter's own reply list after a delete succeeds.
     */
    public interface OnNotification {
        void onReplyChanged(int i, List<ApiLocalPB.Reply> list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder always returning the holder built by
        // createReplyHolder.
        bindReplyHolder((DynamicCommentReplyHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReplyHolder(parent, viewType);
    }

    /**
     * Starts with an empty list, so getItemCount is 0 until updateReplies is called.
     */
    public DynamicCommentReplyAdapter(Context context, String feedId, boolean fromFeed, String sourceType) {
        this.fromFeed = fromFeed;
        this.feedId = feedId;
        this.context = context;
        this.sourceType = sourceType;
        this.replies = new ArrayList<>();
    }

    /**
     * A null list is ignored and the previous state is kept; otherwise comment must be non-null
     * because its id is read. The entries are copied into the adapter's own list, so later changes
     * to the caller's list are not seen.
     */
    public void updateReplies(List<ApiLocalPB.Reply> list, int position, ApiLocalPB.Comment comment, String postUid) {
        if (list != null) {
            this.position = position;
            this.commentId = comment.getId();
            this.postUid = postUid;
            this.replies.clear();
            this.replies.addAll(list);
            this.comment = comment;
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds all rows because the row count depends on this flag.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    public DynamicCommentReplyHolder createReplyHolder(ViewGroup parent, int viewType) {
        View parentView = LayoutInflater.from(this.context).inflate(R.layout.comment_item_dynamic_detail_comment_reply_list, parent, false);
        return new DynamicCommentReplyHolder(parentView);
    }

    public void bindReplyHolder(DynamicCommentReplyHolder holder, final int position) {
        // position is the row index, so it always falls within the first 2 or 10 replies.
        final ApiLocalPB.Reply reply = this.replies.get(position);
        if (reply != null) {
            ReplyUser fromUser = new ReplyUser();
            fromUser.uid = String.valueOf(reply.getUid());
            fromUser.nickname = reply.getNickName();
            fromUser.color = ContextCompat.getColor(this.context, R.color.yb_reply_user);
            // Uids are compared as strings; a null postUid marks nobody as author.
            fromUser.isAuthor = reply.getUid().equals(this.postUid);
            ReplyUser toUser = null;
            // A dstReplyId of "0" leaves toUser null, so the row shows only the author and the
            // content; any other id adds the target user.
            if (!reply.getDstReplyId().equals("0")) {
                toUser = new ReplyUser();
                toUser.uid = String.valueOf(reply.getDstUid());
                toUser.nickname = reply.getDstNickName();
                toUser.color = ContextCompat.getColor(this.context, R.color.yb_reply_user);
                toUser.isAuthor = reply.getDstUid().equals(this.postUid);
            }
            holder.contentView.setReplyToUserContent(fromUser, toUser, reply.getContent());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // Clicks within one second of the last accepted click are dropped, so a double
                    // tap opens a single dialog.
                    if (!DynamicCommentReplyAdapter.this.isFastClick()) {
                        // Builds the dialog header, e.g. nickname "A" replying to "B" gives "A 回复
                        // B", and the black span below then covers "A 回复 B : ", the first 9
                        // characters.
                        StringBuilder reply1 = new StringBuilder();
                        reply1.append(reply.getNickName());
                        if (!reply.getDstReplyId().equals("0")) {
                            reply1.append(" 回复 ").append(reply.getDstNickName());
                        }
                        // The parsed content is appended as plain text, because the concatenation
                        // turns it into a String before the span is applied.
                        SpannableString spanText = new SpannableString(reply1.toString() + " : " + SpannableParserHelper.getInstance().parse(reply.getContent()));
                        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(DynamicCommentReplyAdapter.this.context, R.color.black_000000)), 0, (reply1.toString() + " : ").length(), 17);
                        List<String> listsReplys = new ArrayList<>();
                        // Menu items are added by rule: "回复" always appears, and the others depend
                        // on the stored uid, the login state, who wrote the reply and the reply's
                        // power flags.
                        listsReplys.add("回复");
                        String loginUser = LoginUserManager.getInstance().getUid();
                        boolean isLogin = LoginUserManager.getInstance().isLogin();
                        // Report is offered to anyone who did not write the reply, including when
                        // no uid is stored.
                        if (TextUtils.isEmpty(loginUser) || !loginUser.equals(reply.getUid())) {
                            listsReplys.add("举报");
                        }
                        // Delete needs a login and is offered for the user's own reply, or for any
                        // reply when the server grants hasDelete.
                        if (isLogin && !TextUtils.isEmpty(loginUser) && (loginUser.equals(reply.getUid()) || reply.getPower().getHasDelete())) {
                            listsReplys.add("删除");
                        }
                        // The three ban items need a login, the hasBan power and a reply written
                        // by someone else, so a user is never offered a ban on themselves.
                        if (isLogin && reply.getPower().getHasBan() && !TextUtils.isEmpty(loginUser) && !loginUser.equals(reply.getUid())) {
                            listsReplys.add("账号封禁");
                            listsReplys.add("删除&封禁7天");
                            listsReplys.add("删除&封禁永久");
                        }
                        final ActionSelectorDialog dialog = new ActionSelectorDialog(DynamicCommentReplyAdapter.this.context, R.style.yb_setting_dialog, spanText, listsReplys, R.color.orange_ff7700);
                        dialog.setOnMenuSelectListener(new ActionSelectorDialog.OnMenuSelectListener() {
                            @Override // ActionSelectorDialog.OnMenuSelectListener
                            public void onMenuSelect(View view, int which, String item) {
                                // Dispatch is on the item text, so these labels must match the
                                // ones added above. Every action rechecks login at selection time
                                // and asks the host to log in instead when that check fails.
                                switch (item) {
                                    case "举报":
                                        if (LoginUserManager.getInstance().isLogin()) {
                                            CommentReportActivity.start(DynamicCommentReplyAdapter.this.context, 3, reply.getAvatar(), reply.getNickName(), reply.getContent(), String.valueOf(reply.getId()));
                                            break;
                                        } else {
                                            CommentManager.requestLogin();
                                            break;
                                        }
                                    case "删除":
                                        if (LoginUserManager.getInstance().isLogin()) {
                                            // Delete also needs a network connection; without one
                                            // a toast is shown and no dialog opens.
                                            if (YbNetUtil.isNetworkAvailable()) {
                                                DynamicCommentReplyAdapter.this.showDeleteConfirm(position, true);
                                                break;
                                            } else {
                                                ToastUtil.showToastRes(DynamicCommentReplyAdapter.this.context, R.string.NoConnect, 0);
                                                break;
                                            }
                                        } else {
                                            CommentManager.requestLogin();
                                            break;
                                        }
                                    case "账号封禁":
                                        if (LoginUserManager.getInstance().isLogin()) {
                                            // The ban screen receives the replier's avatar,
                                            // nickname and uid, with the post author's uid as
                                            // dstUid.
                                            AccountBannedBean accountBannedBean = new AccountBannedBean();
                                            accountBannedBean.avatar = reply.getAvatar();
                                            accountBannedBean.nickname = reply.getNickName();
                                            accountBannedBean.bannedUid = reply.getUid();
                                            accountBannedBean.dstUid = DynamicCommentReplyAdapter.this.postUid;
                                            AccountBannedActivity.start(DynamicCommentReplyAdapter.this.context, accountBannedBean);
                                            break;
                                        } else {
                                            CommentManager.requestLogin();
                                            break;
                                        }
                                    case "删除&封禁7天":
                                        if (LoginUserManager.getInstance().isLogin()) {
                                            // banType 3 selects a one-week ban, and deleteOnly
                                            // false selects the combined success toast. The
                                            // permanent case below passes 5, which showBanConfirm
                                            // treats as forever, as it does any value other than
                                            // 3.
                                            DynamicCommentReplyAdapter.this.showBanConfirm(3, "删除评论并封禁7天吗？", reply, position, false);
                                            break;
                                        } else {
                                            CommentManager.requestLogin();
                                            break;
                                        }
                                    case "回复":
                                        if (LoginUserManager.getInstance().isLogin()) {
                                            // Opens the publisher to answer this reply, passing
                                            // the post, the parent comment and its outer index,
                                            // this reply's id, nickname and content, and 101 or
                                            // 102 according to fromFeed.
                                            CommentPublisherActivity.startReplyToReply(DynamicCommentReplyAdapter.this.context, String.valueOf(DynamicCommentReplyAdapter.this.feedId), DynamicCommentReplyAdapter.this.postUid, String.valueOf(DynamicCommentReplyAdapter.this.commentId), DynamicCommentReplyAdapter.this.position, String.valueOf(reply.getId()), reply.getNickName(), reply.getContent(), DynamicCommentReplyAdapter.this.fromFeed ? 101 : 102, DynamicCommentReplyAdapter.this.sourceType);
                                            break;
                                        } else {
                                            CommentManager.requestLogin();
                                            break;
                                        }
                                    case "删除&封禁永久":
                                        if (LoginUserManager.getInstance().isLogin()) {
                                            DynamicCommentReplyAdapter.this.showBanConfirm(5, "删除评论并永久封禁吗？", reply, position, false);
                                            break;
                                        } else {
                                            CommentManager.requestLogin();
                                            break;
                                        }
                                }
                                // The menu closes after any selection, whether or not the action
                                // ran.
                                dialog.cancel();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (this.expanded) {
            // Expanded shows at most 10 rows and collapsed at most 2; e.g. 15 replies give 10 or 2
            // rows, while 1 reply gives 1 row either way.
            return this.replies.size() > 10 ? 10 : this.replies.size();
        } else if (this.replies.size() > 2) {
            return 2;
        } else {
            return this.replies.size();
        }
    }

    class DynamicCommentReplyHolder extends RecyclerView.ViewHolder {
        SpannableTextView contentView;

        public DynamicCommentReplyHolder(View itemView) {
            super(itemView);
            this.contentView = (SpannableTextView) itemView.findViewById(R.id.tv_dynamic_reply_name_content);
        }
    }

    /**
     * @param deleteOnly false 封号+删除，true 只删除
     */
    private void deleteReply(final int position, final boolean deleteOnly) {
        Map<String, String> map = new HashMap<>();
        // position is the reply's row index and must still point into replies when this runs.
        String replyId = this.replies.get(position).getId();
        map.put("post_uid", postUid);
        String apiEasy = "cmt/reply/{reply_id}";
        // Headers are built over the concrete path, e.g. "cmt/reply/123" for reply id "123", while
        // post_uid travels in the request map.
        Map<String, String> headers = new HeaderHelper().buildHeaders(apiEasy.replace("{reply_id}", replyId));
        RetrofitHelper.createProtoRetrofit().create(ApiHelper.class).deleteReply(replyId, headers, map)
                .enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                    @Override // com.evmeto.comment.data.http.retrofit.CommonCallback
                    public void onSuccess(ByteString t) {
                        // Dismisses the loading dialog that showDeleteConfirm stored in the field,
                        // if there is one.
                        if (DynamicCommentReplyAdapter.this.loadingDialog != null) {
                            DynamicCommentReplyAdapter.this.loadingDialog.dismiss();
                        }
                        if (deleteOnly) {
                            ToastUtil.showToast(DynamicCommentReplyAdapter.this.context, "删除成功", 0);
                        } else {
                            ToastUtil.showToast(DynamicCommentReplyAdapter.this.context, "封禁&删除成功", 0);
                        }
                        // Announces the deletion by broadcast with the feed, comment and reply
                        // ids. The reply id is read from replies again at callback time, so the
                        // list must not have shifted meanwhile.
                        Intent intent = new Intent("com.evmeto.comment.reply.floor.item");
                        intent.putExtra("feed_id", DynamicCommentReplyAdapter.this.feedId);
                        intent.putExtra("comment_id", DynamicCommentReplyAdapter.this.comment.getId());
                        intent.putExtra("reply_id", DynamicCommentReplyAdapter.this.replies.get(position).getId());
                        DynamicCommentReplyAdapter.this.context.sendBroadcast(intent);
                        // The listener receives the list as it stands, because this adapter does
                        // not remove the reply itself.
                        if (DynamicCommentReplyAdapter.this.onNotification != null) {
                            OnNotification onNotification = DynamicCommentReplyAdapter.this.onNotification;
                            int i = DynamicCommentReplyAdapter.this.position;
                            DynamicCommentReplyAdapter dynamicCommentReplyAdapter = DynamicCommentReplyAdapter.this;
                            onNotification.onReplyChanged(i, dynamicCommentReplyAdapter.replies);
                        }
                    }

                    @Override // com.evmeto.comment.data.http.retrofit.CommonCallback
                    public void onFailure(int code, String msg) {
                        if (DynamicCommentReplyAdapter.this.loadingDialog != null) {
                            DynamicCommentReplyAdapter.this.loadingDialog.dismiss();
                        }
                        // One failure toast covers both the delete-only path and the
                        // ban-then-delete path.
                        ToastUtil.showToast(DynamicCommentReplyAdapter.this.context, "删除失败", 0);
                    }
                });
    }

    public void setOnNotification(OnNotification onNotification) {
        this.onNotification = onNotification;
    }

    /**
     * @param deleteOnly         true 只删除，false 删除+禁言
     *
     */
    private void showDeleteConfirm(final int position, final boolean deleteOnly) {
        // Calling this while the dialog is showing closes it and returns, so two calls toggle the
        // dialog instead of opening two.
        if (this.deleteDialog != null && this.deleteDialog.isShowing()) {
            this.deleteDialog.cancel();
            return;
        }
        this.deleteDialog = new CommonSdkDialog.Builder(this.context).setMessage("确定删除该回复吗?").setConfirmButton("确定", new CommonSdkDialog.OnConfirmListener() {
            @Override // com.evmeto.comment.widget.CommonSdkDialog.OnConfirmListener
            public boolean onConfirm() {
                // The loading dialog goes into the field because deleteReply's callbacks dismiss
                // it from there.
                DynamicCommentReplyAdapter.this.loadingDialog = DialogUtil.showLoadingDialog(DynamicCommentReplyAdapter.this.context);
                DynamicCommentReplyAdapter.this.deleteReply(position, deleteOnly);
                return true;
            }
        }).setCancelButton("取消", new CommonSdkDialog.OnCancelListener() {
            @Override // com.evmeto.comment.widget.CommonSdkDialog.OnCancelListener
            public boolean onCancel() {
                return true;
            }
        }).build();
        this.deleteDialog.setCanceledOnTouchOutside(true);
        this.deleteDialog.show();
    }

    /**
     * @param banType         3 封禁7天，其他 永久封禁
     * @param content         弹框请求文案
     *
     * @param deleteOnly      false 封号+删除，true 只删除
     */
    private void showBanConfirm(final int banType, String content, final ApiLocalPB.Reply reply, final int position, final boolean deleteOnly) {
        // Same toggle as showDeleteConfirm, tracked through banDialog.
        if (this.banDialog != null && this.banDialog.isShowing()) {
            this.banDialog.cancel();
            return;
        }
        CommonSdkDialog.Builder messageDialog = new CommonSdkDialog.Builder(this.context).setMessage("确定" + content).setConfirmButton("确定", new CommonSdkDialog.OnConfirmListener() {
            @Override // com.evmeto.comment.widget.CommonSdkDialog.OnConfirmListener
            public boolean onConfirm() {
                // This loading dialog is local and is dismissed by the ban callbacks; deleteReply,
                // started after a successful ban, dismisses only the dialog held in the field.
                final ToastDialog loadingDialog = DialogUtil.showLoadingDialog(DynamicCommentReplyAdapter.this.context);
                ApiPBProto.BanReq.Builder req = ApiPBProto.BanReq.newBuilder();
                // 3 maps to ONE_WEEK; 5 and every other value map to FOREVER.
                if (banType == 3) {
                    req.setDurationType(ApiPBProto.BanDurationType.ONE_WEEK);
                } else {
                    req.setDurationType(ApiPBProto.BanDurationType.FOREVER);
                }
                // The ban targets the reply's author, not the post author.
                req.setUid(reply.getUid());
                Map<String, String> mHeader = new HeaderHelper().buildHeaders("cmt/ban");
                // The ban must succeed before the reply is deleted; a failed ban leaves the reply
                // in place and shows "封禁失败".
                RetrofitHelper.createProtoRetrofit().create(ApiHelper.class).banUser(mHeader, req.build())
                        .enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                            @Override // com.evmeto.comment.data.http.retrofit.CommonCallback
                            public void onSuccess(ByteString t) {
                                loadingDialog.dismiss();
                                DynamicCommentReplyAdapter.this.deleteReply(position, deleteOnly);
                            }

                            @Override // com.evmeto.comment.data.http.retrofit.CommonCallback
                            public void onFailure(int code, String msg) {
                                loadingDialog.dismiss();
                                ToastUtil.showToast(DynamicCommentReplyAdapter.this.context, "封禁失败", 0);
                            }
                        });
                // The confirm dialog closes at once while the request is still running.
                DynamicCommentReplyAdapter.this.banDialog.dismiss();
                return true;
            }
        });
        messageDialog.setCancelButton("取消", new CommonSdkDialog.OnCancelListener() {
            @Override // com.evmeto.comment.widget.CommonSdkDialog.OnCancelListener
            public boolean onCancel() {
                return true;
            }
        });
        this.banDialog = messageDialog.build();
        this.banDialog.setCanceledOnTouchOutside(true);
        this.banDialog.show();
    }

    /**
     * Returns true for a click less than 1000 ms after the last accepted one, and rejected clicks
     * do not move lastClickTime. E.g. with clicks at 5000, 5400 and 6100 ms, the first passes, the
     * second is dropped (400 ms) and the third passes (1100 ms after 5000). If the clock goes
     * backwards the difference is not positive, so that click passes.
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean flag;
        if (0 < time - this.lastClickTime && time - this.lastClickTime < 1000) {
            flag = true;
        } else {
            this.lastClickTime = time;
            flag = false;
        }
        return flag;
    }
}
