/*
 * RecyclerView adapter that shows each share target as a label with its icon drawn above it.
 * onCreateViewHolder hands off to createItemView, which picks the portrait or landscape item
 * layout from the orientation given to the constructor. onBindViewHolder hands off to bindItem,
 * which fills the title and icon and wires the row click to the listener. The listener is read
 * when the click happens, not when the row is bound.
 */
package com.evmeto.sdk.share.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeto.sdk.share.R;
import com.evmeto.sdk.share.listener.OnShareItemClickListener;
import com.evmeto.sdk.share.model.DYShareTypeBean;

import java.util.List;

public class DYShareAdapter extends RecyclerView.Adapter {

    private List<DYShareTypeBean> shareTypes;
    private Context context;
    private int orientation;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemView only ever returns this adapter's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both item layouts need a TextView with id tv_name, or titleText stays null and
            // bindItem throws.
            titleText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }


    public DYShareAdapter(Context context, List<DYShareTypeBean> shareTypes, int style) {
        this.context = context;
        this.shareTypes = shareTypes;
        this.orientation = style;
    }

    public ViewHolder createItemView(ViewGroup parent, int viewType) {
        View itemView = null;
        // 1: portrait layout, otherwise landscape
        if (orientation == 1) {
            // With a null root, the layout_ attributes on the item's root are ignored, and the
            // layout manager supplies default params.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_share_portrait,
                    null);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_share_landscape,
                    null);
        }
        return new ViewHolder(itemView);
    }

    public void bindItem(ViewHolder holder, int position) {
        final DYShareTypeBean bean = shareTypes.get(position);
        holder.titleText.setText(bean.title);

        Drawable drawable = context.getResources().getDrawable(bean.iconRes);
        // setCompoundDrawables draws nothing sized unless bounds are set, so the icon's intrinsic
        // size is applied here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        holder.titleText.setCompoundDrawables(null, drawable, null, null);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener set after binding is still used, and with no listener a click does
                // nothing.
                if (itemClickListener != null) {
                    itemClickListener.onShareItemClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // shareTypes must not be null, or this throws.
        return shareTypes.size();
    }

    private OnShareItemClickListener itemClickListener;

    public void setItemClickListener(OnShareItemClickListener listener) {
        itemClickListener = listener;
    }
}
