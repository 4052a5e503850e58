/*
 * Shows a comment-detail header by moving one View supplied from outside into the first slot of
 * the row's LinearLayout. Only one View instance exists, so only the most recently bound row holds
 * it.
 */
package com.evmeto.comment.adapter.viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evmeto.comment.R;
import com.evmeto.comment.bean.CommentDetailHeaderBean;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;

/**
 * 评论详情界面，评论头部
 */

public class CommentDetailHeaderItem extends MultiItemView<CommentDetailHeaderBean> {

    /**
     * Owned by the caller and shared by every bind of this item type.
     */
    private View headerView;

    public CommentDetailHeaderItem(View view) {
        this.headerView = view;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.comment_detail_header_item;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CommentDetailHeaderBean commentDetailHeaderBean, int position) {
        LinearLayout headerLayout = (LinearLayout) holder.getView(R.id.comment_detail_header_main);
        // A view can have only one parent, and addView throws otherwise. This detaches only the
        // header from that old parent.
        ViewGroup view = (ViewGroup)headerView.getParent();
        if (view != null) {
            view.removeView(headerView);
        }
        // Index 0 puts the header ahead of any children already declared in the row layout.
        headerLayout.addView(headerView, 0);
    }
}
