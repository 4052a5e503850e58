/*
 * Provides a RecyclerView holder base that inflates a given layout without attaching it to the
 * parent. It offers an optional ripple background that routes item clicks to onClick, and an 800
 * ms tap filter. Binding goes through bindItem, which forwards to the subclass's onBindData.
 */
package com.evmeto.comment.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.comment.R;
import com.evmeto.comment.adapter.BaseAdapter;

/**
 * ViewHolder的父类
 */

public abstract class BaseViewHolder<V> extends RecyclerView.ViewHolder implements View.OnClickListener {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_PRESSED = 100;

    public BaseViewHolder(Context context, ViewGroup root, int layoutRes, BaseAdapter.OnItemEventListener itemEventListener) {
        // Passing false inflates with the parent's layout params but leaves attaching to
        // RecyclerView.
        super(LayoutInflater.from(context).inflate(layoutRes, root, false));
    }

    /**
     * Call this to make the whole row clickable with a ripple; without it onClick is never reached
     * from item taps.
     */
    public void applyRippleStyle() {
        itemView.setBackgroundResource(R.drawable.ripple_view_bg);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 防止快速点击(800毫秒)
     *
     */
    private long lastClickTime;

    /**
     * Returns true for a tap within 800 ms of the last accepted tap. Example: accepted at 1000,
     * tap at 1500 gives d=500, so it returns true and the stamp stays at 1000. A tap at 1900 gives
     * d=900, so it returns false and the stamp becomes 1900. On the first call lastClickTime is 0,
     * so d is huge and the tap is accepted.
     */
    public boolean isDoubleClick() {
        long t = System.currentTimeMillis();
        long d = t - lastClickTime;
        // A zero or negative gap, for example from a clock moved backwards, counts as a new tap
        // and resets the stamp.
        if (0 < d && d < 800) {
            return true;
        } else {
            lastClickTime = t;
            return false;
        }
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Single entry point for binding, so subclasses only implement onBindData.
     */
    public void bindItem(V item, int position) {
        onBindData(item, position);
    }

    /**
     * 在子类中，绑定数据至ViewHolder
     */
    public abstract void onBindData(V spec, int position);
}
