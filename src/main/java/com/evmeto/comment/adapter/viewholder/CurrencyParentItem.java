/*
 * Groups the CurrencyBean row types under one parent item. The constructor registers five child
 * items, and each child chooses its beans through its own type check. The parent returns layout id
 * 0 and binds nothing itself.
 */
package com.evmeto.comment.adapter.viewholder;

import android.support.annotation.NonNull;

import com.evmeto.comment.bean.CurrencyBean;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;

/**
 * 通用 parent类
 */

public class CurrencyParentItem extends MultiItemView<CurrencyBean> {

    @Override
    public int getItemViewLayoutId() {
        // The parent has no layout of its own; rows come from the registered children.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CurrencyBean currencyBean, int position) {

    }

    public CurrencyParentItem() {
        // Each child matches a different CurrencyBean.type, so registration order does not decide
        // which one handles a bean.
        addChildItemView(new SingleDataItem());
        addChildItemView(new AllHotItem());
        addChildItemView(new OpenMoreItem());
        addChildItemView(new DetailNoContentItem());
        addChildItemView(new DetailErrorItem());
    }

}
