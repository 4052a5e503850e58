/*
 * Describes a list row that shows a fixed "open more" bar for CurrencyBean entries of type
 * OPEN_MORE; it binds no data.
 */
package com.evmeto.comment.adapter.viewholder;

import android.support.annotation.NonNull;

import com.evmeto.comment.R;
import com.evmeto.comment.bean.CurrencyBean;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;

public class OpenMoreItem extends MultiItemView<CurrencyBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.comment_open_more_bar_item;
    }

    /**
     * Matches only beans whose type equals OPEN_MORE.
     */
    @Override
    public boolean isForViewType(CurrencyBean item, int position) {
        return CurrencyBean.OPEN_MORE == item.type;
    }

    /**
     * The layout is static, so binding has nothing to do.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CurrencyBean currencyBean, int position) {

    }
}
