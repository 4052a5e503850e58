/*
 * An ArrayAdapter of branch names whose rows are HighLightTextViews, each given the current
 * highlight text every time it is bound. getFilter returns a lazily created filter that reports
 * the whole backing list and publishes nothing, so filtering never changes what the adapter shows.
 */
package com.evmeto.module.rn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.evmeto.module.debug.R;
import com.evmeto.module.rn.view.HighLightTextView;

import java.util.List;

public class BranchListAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    private BranchListAdapter.ArrayFilter filter;
    private List<String> items;
    private String highlightText;

    public BranchListAdapter(Context context, List<String> items) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Applies to rows bound after this call; rows already on screen are not refreshed here.
     */
    public void setHighLightText(String text) {
        this.highlightText = text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused as is, which assumes every recycled row was inflated from
        // item_branch_list.
        HighLightTextView highLightTextView = (HighLightTextView) convertView;
        if (highLightTextView == null) {
            highLightTextView = (HighLightTextView) inflater.inflate(R.layout.item_branch_list, parent, false);
        }

        String branch = getItem(position);
        highLightTextView.setHighLightText(highlightText);
        highLightTextView.setText(branch);
        return highLightTextView;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first request and reused after that.
        if (filter == null) {
            filter = new BranchListAdapter.ArrayFilter();
        }
        return filter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            Filter.FilterResults results = new Filter.FilterResults();
            // Always hands back the full, unfiltered list
            results.values = items;
            results.count = items.size();
            return results;
        }

        /**
         * Empty, so results from performFiltering are never applied to the adapter.
         */
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        }
    }
}
