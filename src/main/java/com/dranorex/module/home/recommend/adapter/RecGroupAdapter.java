/*
 * Binds recommended groups into RecyclerView rows with a count-and-label caption, name, cover
 * image, a color band behind the caption and a join icon. As in MyGroupAdapter, the RecyclerView
 * callbacks forward to createGroupViewHolder and bindViewHolder, and the adapter itself is the
 * click listener. Both the row and the join icon carry the bean as their tag, and onClick tells
 * them apart by view id: the icon starts a join through JoinGroupManger, or opens login when
 * signed out, while the row opens RnCircleActivity.
 */
package com.dranorex.module.home.recommend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.module.home.R;
import com.evmeto.sdk.user.UserInfoManger;
import com.dranorex.api.group.JoinGroupManger;
import com.dranorex.api.group.bean.GroupItemBean;
import com.dranorex.module.home.activity.RnCircleActivity;
import com.dranorex.module.home.activity.RnLoginActivity;

import java.util.List;

public class RecGroupAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;

    private List<GroupItemBean> items;

    public RecGroupAdapter(List<GroupItemBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rec_group, null, false);
        return new GroupViewHolder(view);
    }

    public void bindViewHolder(GroupViewHolder holder, int position) {

        final GroupItemBean item = items.get(position);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);

        TextView titleView = (TextView) holder.itemView.findViewById(R.id.item_color_text);
        // The caption joins num and mname with one space; a null field prints as "null".
        titleView.setText(item.num + " " + item.mname);

        titleView = (TextView) holder.itemView.findViewById(R.id.item_name_text);
        titleView.setText(item.name);

        DYImageView bgImageView = (DYImageView) holder.itemView.findViewById(R.id.item_recommend_group_image_view);
        // The cover URL comes from getOss360Cover rather than a raw field.
        DYImageLoader.getInstance().loadUrl(context, bgImageView, item.getOss360Cover());

        View view = holder.itemView.findViewById(R.id.item_color_text_layout);

        int[] gradientColors = new int[2];
        // bgMaskStart must be a string Color.parseColor accepts, such as #RRGGBB or #AARRGGBB, or
        // binding throws IllegalArgumentException.
        gradientColors[0] = Color.parseColor(item.bgMaskStart);
        gradientColors[1] = Color.parseColor(item.bgMaskStart);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // band keeps square top corners and 6dp rounded bottom corners, converted to pixels for
        // the screen density.
        gd.setCornerRadii(new float[]{0, 0, 0, 0, DYDensityUtils.dip2px(6.0f), DYDensityUtils.dip2px(6.0f), DYDensityUtils.dip2px(6.0f), DYDensityUtils.dip2px(6.0f)});
        view.setBackground(gd);

        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.item_is_join_image_view);
        // The icon follows isGroupJoined at bind time, so a rebind resets any icon change made in
        // onClick.
        imageView.setImageResource(item.isGroupJoined() ? R.drawable.icon_group_join : R.drawable.icon_group_un_join);
        // The icon gets its own tag and listener; as the touched child it takes the click, so
        // tapping it does not also open the group.
        imageView.setTag(item);
        imageView.setOnClickListener(this);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GroupViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(final View view) {
        if (view.getTag() instanceof GroupItemBean) {
            GroupItemBean item = (GroupItemBean) view.getTag();
            // One listener serves both the row and the icon, so the view id decides the action.
            if (view.getId() == R.id.item_is_join_image_view) {
                if (UserInfoManger.getInstance().isLoggedIn()) {
                    // Taps on an already-joined group's icon do nothing; there is no leave action
                    // here.
                    if (!item.isGroupJoined()) {
                        final ImageView imageView = (ImageView) view;
                        // The icon switches to "joined" before the request finishes. onError
                        // switches it back.
                        imageView.setImageResource(R.drawable.icon_group_join);
                        // Passing true requests a join; onSuccess leaves the icon as set above.
                        JoinGroupManger.getInstance().setJoinStatus(item.gid, true, new JoinGroupManger.Callback() {
                            @Override
                            public void onSuccess(String response) {
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // joining failed: restore the "not joined" icon
                                imageView.setImageResource(R.drawable.icon_group_un_join);
                            }
                        });
                    }
                } else {
                    // When signed out, an icon tap opens the login screen instead of joining.
                    RnLoginActivity.start(context);
                }
            } else {
                // Any other tagged view is the row itself, which opens the group's page by gid.
                RnCircleActivity.start(context, ((GroupItemBean) view.getTag()).gid);
            }
        }
    }
}
