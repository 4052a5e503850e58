/*
 * Shows the empty-list placeholder for CurrencyBean entries of type DETAIL_NO_CONTENT. On each
 * bind it makes the row visible and sets a fixed hint text.
 */
package com.evmeto.comment.adapter.viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evmeto.comment.R;
import com.evmeto.comment.bean.CurrencyBean;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;

/**
 * 评论列表无数据时ITem
 */

public class DetailNoContentItem extends MultiItemView<CurrencyBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.yb_layout_shark_empty;
    }

    @Override
    public boolean isForViewType(CurrencyBean currencyBean, int position) {
        return CurrencyBean.DETAIL_NO_CONTENT == currencyBean.type;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CurrencyBean currencyBean, int position) {
        // Visibility is reset on every bind, whatever state the recycled view had.
        holder.itemView.setVisibility(View.VISIBLE);
        TextView text = (TextView) holder.getView(R.id.yb_layout_shark_tv_hint);
        // The hint is set in code rather than taken from the shared empty layout, so it only
        // affects this row type.
        text.setText("赶紧来抢沙发吧~");
    }
}
