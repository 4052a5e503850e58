/*
 * Splits the emoticon list into pages of 20 and shows each page as a grid inflated through the
 * Activity's layout inflater. Each page is padded to 21 cells and handed to an EmoticonsAdapter
 * with the shared key listener, which treats the last cell as delete. Pages are added to and
 * removed from the ViewPager container directly.
 */
package com.evmeto.comment.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.evmeto.comment.R;
import com.evmeto.comment.log.DYLog;

import java.util.ArrayList;

public class EmoticonsPagerAdapter extends PagerAdapter {
    private static final int PAGE_SIZE = 20;
    /**
     * 显示表情的集合
     */
    private ArrayList<String> emoticons;
    private Context context;
    private EmoticonsAdapter.KeyClickListener keyClickListener;

    public EmoticonsPagerAdapter(Context context, ArrayList<String> emoticons, EmoticonsAdapter.KeyClickListener keyClickListener) {
        this.emoticons = emoticons;
        this.context = context;
        this.keyClickListener = keyClickListener;
    }

    @Override // android.support.v4.view.PagerAdapter
    public int getCount() {
        // Rounds up, e.g. 45 emoticons give 3 pages; an empty list gives 0.
        return (int) Math.ceil(this.emoticons.size() / 20.0d);
    }

    @Override // android.support.v4.view.PagerAdapter
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override // android.support.v4.view.PagerAdapter
    public Object instantiateItem(View container, int position) {
        // context must be an Activity, because it is cast to reach the layout inflater.
        View view = ((Activity) this.context).getLayoutInflater().inflate(R.layout.comment_emoticons_grid, null);
        int start = position * 20;
        // leg counts the emoticons from this page's start to the end of the whole list, not only
        // those on this page.
        int leg = this.emoticons.size() - start;
        ArrayList<String> subList = new ArrayList<>();
        for (int i = start; i < start + 20 && i < this.emoticons.size(); i++) {
            subList.add(this.emoticons.get(i));
        }
        // Pad the page with empty cells so the last cell is always the delete key
        if (leg > 20) {
            subList.add("");
        } else {
            int count = 0;
            while (count < 21 - leg) {
                subList.add("");
                count++;
            }
        }
        DYLog.log("EmoticonsPagerAdapter", "" + (this.emoticons.size() - (position * 20)));
        GridView gridview = (GridView) view.findViewById(R.id.emoticons_grid);
        EmoticonsAdapter adapter = new EmoticonsAdapter(this.context.getApplicationContext(), subList, position, this.keyClickListener);
        gridview.setAdapter(adapter);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override // android.support.v4.view.PagerAdapter
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
