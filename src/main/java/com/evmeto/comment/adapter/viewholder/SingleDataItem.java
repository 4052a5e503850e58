/*
 * Renders a single-title header row for CurrencyBean items whose type is IS_SINGLE_DATA, choosing
 * the title from extType and extString.
 */
package com.evmeto.comment.adapter.viewholder;

import android.support.annotation.NonNull;

import com.evmeto.comment.R;
import com.evmeto.comment.bean.CurrencyBean;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;

public class SingleDataItem extends MultiItemView<CurrencyBean> {
    @Override
    public int getLayoutId() {
        return R.layout.comment_single_data_item;
    }

    @Override
    public void bindData(@NonNull ViewHolder holder, @NonNull CurrencyBean model, int position) {
        // Only extType 0 and 1 set the title. Any other value leaves whatever text the recycled
        // view already had.
        switch (model.extType) {
            case 0://热评
                holder.setText(R.id.title, "最热评论");
                break;
            case 1://全部评论
                // For the all-comments header, a non-empty extString replaces the default "评论";
                // e.g. "" falls back to "评论".
                holder.setText(R.id.title, model.extString.length() > 0 ? model.extString : "评论");
                break;
        }
    }

    @Override
    public boolean accepts(CurrencyBean item, int position) {
        // Routes only IS_SINGLE_DATA items to this view type; the adapter asks each item view in
        // turn.
        return CurrencyBean.IS_SINGLE_DATA == item.type;
    }
}
