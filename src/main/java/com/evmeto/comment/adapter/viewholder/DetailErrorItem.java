/*
 * Shows the network-error row for CurrencyBean entries of type DETAIL_ERROR, making the row
 * visible whenever it is bound.
 */
package com.evmeto.comment.adapter.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import com.evmeto.comment.R;
import com.evmeto.comment.bean.CurrencyBean;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;

/**
 * 网络连接失败时Item
 */

public class DetailErrorItem extends MultiItemView<CurrencyBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.yb_sdk_currency_no_connect;
    }

    @Override
    public boolean isForViewType(CurrencyBean currencyBean, int position) {
        return CurrencyBean.DETAIL_ERROR == currencyBean.type;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CurrencyBean currencyBean, int position) {
        // Forces the row visible on each bind, whatever visibility the recycled view carried
        // before.
        holder.itemView.setVisibility(View.VISIBLE);
    }
}
