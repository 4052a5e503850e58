/*
 * Binds a list of GroupItemBean into RecyclerView rows showing name, level, a capped count, a
 * cover image, and a gradient cover and shadow chosen by position. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which forward to createGroupViewHolder and
 * bindViewHolder with a cast to GroupViewHolder. Each bound row stores its bean as the view tag
 * and uses the adapter itself as click listener, so onClick reads the tag and opens
 * RnCircleActivity with that bean's gid.
 */
package com.dranorex.module.home.recommend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.module.home.R;
import com.dranorex.api.group.bean.GroupItemBean;
import com.dranorex.module.home.activity.RnCircleActivity;

import java.util.List;

public class MyGroupAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;

    private List<GroupItemBean> items;
    /**
     * Eight colors read as four consecutive pairs; bindViewHolder picks one pair per row, so the
     * length must stay even.
     */
    private static final int[] colors;
    /**
     * Four shadow backgrounds, cycled by position modulo the array length.
     */
    private static final int[] shadowDrawables;

    static {
        colors = new int[]{
                Color.parseColor("#FF81A1"),
                Color.parseColor("#FF747C"),
                Color.parseColor("#FF9672"),
                Color.parseColor("#FFC06D"),
                Color.parseColor("#6CA5FF"),
                Color.parseColor("#0E8EFF"),
                Color.parseColor("#BE80FF"),
                Color.parseColor("#8A28FF"),
        };

        shadowDrawables = new int[]{
                R.drawable.item_shadow_1,
                R.drawable.item_shadow_2,
                R.drawable.item_shadow_3,
                R.drawable.item_shadow_4,
        };
    }

    /**
     * The context is used to inflate rows, load cover images and start the group activity on
     * click.
     */
    public MyGroupAdapter(List<GroupItemBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * The holder caches no child views, so bindViewHolder finds each view by id on every bind.
     */
    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_group, null, false);
        return new GroupViewHolder(view);
    }

    public void bindViewHolder(GroupViewHolder holder, int position) {

        final GroupItemBean item = items.get(position);
        // The bean travels on the row as its tag so the single shared listener in onClick can tell
        // which group was tapped; rebinding a recycled row replaces the tag.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);

        TextView titleView = (TextView) holder.itemView.findViewById(R.id.item_recommend_title);
        titleView.setText(item.name);

        TextView levelView = (TextView) holder.itemView.findViewById(R.id.item_recommend_level);
        levelView.setText("Lv." + item.level);

        TextView marketView = (TextView) holder.itemView.findViewById(R.id.item_recommend_market);
        String myValue = item.num;
        // num must parse as an int, null included, or Integer.valueOf throws; values above 999
        // show as "999+", so "1200" becomes "999+" while "42" stays "42".
        myValue = Integer.valueOf(myValue) > 999 ? "999+" : myValue;
        marketView.setText(myValue);


        View coverView = holder.itemView.findViewById(R.id.item_recommend_cover);
        coverView.setAlpha(0.9f);

        //背景颜色
        int startColor = position * 2 % colors.length;
        // startColor is always even and at most 6, so startColor + 1 stays inside colors: position
        // 3 gives 6 and the pair colors[6], colors[7], while position 4 wraps to 0, so the pattern
        // repeats every four rows.
        int[] gradientColors = new int[2];
        gradientColors[0] = colors[startColor];
        gradientColors[1] = colors[startColor + 1];

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // The radius is passed to GradientDrawable as raw pixels.
        gd.setCornerRadius(12.0f);
        coverView.setBackground(gd);

        DYImageView imageView = (DYImageView) holder.itemView.findViewById(R.id.item_recommend_cover_image);
        DYImageLoader.getInstance().loadUrl(context, imageView, item.bgIcon);

        View shadowView = holder.itemView.findViewById(R.id.item_recommend_layout);
        // This also repeats every four rows, so position 5 gets shadowDrawables[1] together with
        // the gradient pair colors[2], colors[3].
        int index = position % shadowDrawables.length;
        shadowView.setBackgroundResource(shadowDrawables[index]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns GroupViewHolder.
        bindViewHolder((GroupViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // Views without a GroupItemBean tag are ignored.
        if (view.getTag() instanceof GroupItemBean) {
            RnCircleActivity.start(context, ((GroupItemBean) view.getTag()).gid);
        }
    }
}
