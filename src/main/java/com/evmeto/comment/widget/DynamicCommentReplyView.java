/*
 * Renders the reply list under one comment in a comment detail page, plus a "全部N条回复" row that
 * opens the full floor page. bindComment must be the entry point on every bind. It stores the ids,
 * removes the previous child views, inflates a fresh layout with a new DynamicCommentReplyAdapter,
 * and then fills the list and the more-replies row from the comment and the total count.
 */
package com.evmeto.comment.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.comment.R;
import com.evmeto.comment.adapter.DynamicCommentReplyAdapter;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.views.CommentFloorActivity;

import java.util.List;

/**
 * des 评论详情：评论下面的回复列表
 */
public class DynamicCommentReplyView extends LinearLayout {

    public RecyclerView recyclerView;
    public LinearLayout moreReplyLayout,replyContainer;//更多回复布局，回复内容
    public DynamicCommentReplyAdapter adapter;
    private TextView moreReplyNum;
    private String sourceId;
    private String targetId;
    /**
     * Stays "0" only until the first bindComment, which always overwrites it.
     */
    private String replySource = "0";


    public DynamicCommentReplyView(Context context) {
        super(context);
    }

    public DynamicCommentReplyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicCommentReplyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The fields are set before initViews because the new adapter is built from sourceId and
     * replySource. Clearing first keeps rebinding a recycled view from stacking layouts.
     */
    public void bindComment(final ApiLocalPB.Comment comment, String sourceId, long totalNum, int indexTag, String targetId,String replySource) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.replySource = replySource;
        clearChildViews();
        initViews();
        bindReplies(comment, totalNum, indexTag, targetId);
    }

    private void initViews() {
        // Inflated again on every bind, so the adapter and every view reference is replaced each
        // time.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comment_view_comment_reply, null);
        replyContainer = view.findViewById(R.id.ll_dynamic_detail_comment_reply);
        recyclerView = view.findViewById(R.id.rv_dynamic_comment_reply);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setFocusable(false);
        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicCommentReplyAdapter(getContext(), sourceId, false,replySource);
        recyclerView.setAdapter(adapter);
        moreReplyLayout = view.findViewById(R.id.ll_more_comment_reply);
        moreReplyNum = view.findViewById(R.id.tv_more_more_reply_num);
        addView(view);

    }

    private void clearChildViews() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
    }

    private void bindReplies(final ApiLocalPB.Comment comment, long totalNum, int indexTag, String targetId) {
        final List<ApiLocalPB.Reply> replies = comment.getCommentReplies();
        if (null != replies && replies.size() > 0) {
            replyContainer.setVisibility(VISIBLE);
            // The more-replies row only appears when totalNum is above 2. Example: totalNum 5 and
            // not expanded shows "全部5条回复" with the adapter collapsed, and with comment.expanded
            // set the adapter is expanded. totalNum 2 hides the row and leaves the fresh adapter
            // in its default state.
            if(totalNum <=2){
                moreReplyLayout.setVisibility(GONE);
            }else if(comment.expanded && totalNum > 2){
                moreReplyNum.setText("全部" + totalNum + "条回复");
                moreReplyLayout.setVisibility(VISIBLE);
                adapter.setExpanded(true);
            }else if(comment.expanded && totalNum <=2){
                moreReplyLayout.setVisibility(GONE);
                adapter.setExpanded(true);
            } else{
                moreReplyNum.setText("全部" + totalNum + "条回复");
                moreReplyLayout.setVisibility(VISIBLE);
                adapter.setExpanded(false);
            }
            // Reads this.targetId and replySource from the fields at click time, so the values
            // from the latest bindComment are used.
            moreReplyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentFloorActivity.startWithNews(getContext(),comment.getId(),sourceId,DynamicCommentReplyView.this.targetId,replySource);
                }
            });
            if (null != adapter) {
                adapter.updateReplies(replies, indexTag, comment, targetId);
            }
        } else {
            // A null or empty reply list hides the whole reply block, including the more-replies
            // row.
            replyContainer.setVisibility(GONE);
        }

    }

}
