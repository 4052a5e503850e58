/*
 * Minimal RecyclerView holder used by both group adapters, which look up row views by id on every
 * bind.
 */
package com.dranorex.module.home.recommend.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
