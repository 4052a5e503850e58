/*
 * Builds a two-column grid feed with optional full-width header rows and refreshes the grid that
 * currently owns the shared adapter field after successful join or follow changes. Each addToBFeed
 * call removes the shared instance as a listener from both managers and then adds it again, so
 * repeated calls do not stack registrations. Every grid gets an attach-state listener. On attach
 * it claims the adapter field and registers its inner adapter with both managers. On detach it
 * unregisters that inner adapter and releases the field, but only if it still owns it. The manager
 * callbacks redraw whatever proxy adapter the field holds at that moment.
 */
package com.dranorex.module.group.util;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.dranorex.api.group.JoinGroupListener;
import com.dranorex.api.group.JoinGroupManger;
import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.api.group.manager.FollowManager;
import com.dranorex.module.group.R;
import com.dranorex.module.group.view.GroupFeedProxyAdapter;
import com.dranorex.module.group.view.GroupFeedToBAdapter;
import com.dranorex.module.group.view.GroupFeedView;

import java.util.List;
import java.util.Map;

public class GroupToBHelper implements JoinGroupListener, FollowManager.IFollowListener{
    private static final GroupToBHelper instance = new GroupToBHelper();

    public static GroupToBHelper getInstance() {
        return instance;
    }

    private GroupToBHelper() {
    }

    /**
     * Shared by every grid this helper built; it holds the proxy of the grid attached most
     * recently, or null.
     */
    private GroupFeedProxyAdapter adapter;
    public void addToBFeed(@NonNull ViewGroup parentLayout, @Nullable Map<Integer, View> headerViews, @NonNull List<GroupFeedBean> items) {
        JoinGroupManger.getInstance().removeListener(this);
        JoinGroupManger.getInstance().addListener(this);
        FollowManager.getInstance().removeListener(this);
        FollowManager.getInstance().addListener(this);
        // 头部视图可为空，此时按没有头部处理
        final int headerCount = headerViews == null ? 0 : headerViews.size();
        GroupFeedView groupFeedView = new GroupFeedView(parentLayout.getContext());
        groupFeedView.setBackgroundColor(Color.parseColor("#EFF1F6"));
        final GroupFeedToBAdapter groupFeedAdapter = new GroupFeedToBAdapter(parentLayout.getContext(), items);
        // Besides setting margins, this decoration resizes each non-header item's root layout on
        // every offset pass. Every item layout must therefore contain R.id.root_layout, or
        // findViewById returns null and this throws.
        groupFeedView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Header positions are left untouched, so they keep their own size and get no
                // margins.
                if (parent.getChildAdapterPosition(view) >= headerCount) {
                    // Two columns share the screen width minus three spacings. For example, a 1080
                    // px screen with 10 px spacing gives (1080 - 30) / 2 = 525 px, and the height
                    // is then 525 * 5 / 8 = 328 px (integer division) plus 78 dp.
                    int width = (DYWindowUtils.getScreenWidth() - parentLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.grid_to_b_item_spacing) * 3) / 2;
                    //按照静止状态的宽高比设置
                    int height = (width * 5 / 8);
                    //增加user信息的高度
                    height += DYDensityUtils.dip2px(78);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                    View homeGroupItemContainer  = view.findViewById(R.id.root_layout);
                    homeGroupItemContainer.setLayoutParams(lp);
                    // The column is counted from the first non-header item. With two headers,
                    // position 2 gives 0 (left column) and position 3 gives 1 (right column).
                    int firstItemViewPosition = (parent.getChildAdapterPosition(view) - headerCount) % 2;
                    if(firstItemViewPosition == 0){
                        outRect.left = parentLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.grid_to_b_item_first_margin_left);
                        outRect.right = parentLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.grid_to_b_item_first_margin_right);
                        outRect.bottom = parentLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.grid_to_b_item_margin_bottom);
                    } else if(firstItemViewPosition == 1){
                        //第二个的location为1
                        outRect.left = parentLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.grid_to_b_item_second_margin_left);
                        outRect.right = parentLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.grid_to_b_item_second_margin_right);
                        outRect.bottom = parentLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.grid_to_b_item_margin_bottom);
                    }
                }
            }
        });
        final GroupFeedProxyAdapter proxyAdapter = new GroupFeedProxyAdapter(groupFeedAdapter, headerViews);
        // Assigned before setAdapter below, so this grid starts with its own proxy even before it
        // is attached.
        adapter = proxyAdapter;
        groupFeedView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Reclaims the field when this grid is attached again after another grid took it
                // over.
                adapter = proxyAdapter;
                // The adapter registered itself on creation; removing first keeps it there once
                JoinGroupManger.getInstance().removeListener(groupFeedAdapter);
                JoinGroupManger.getInstance().addListener(groupFeedAdapter);
                FollowManager.getInstance().removeListener(groupFeedAdapter);
                FollowManager.getInstance().addListener(groupFeedAdapter);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Only clears the field if this grid still owns it, so detaching an older grid
                // does not cut off a newer one.
                if (adapter == proxyAdapter) {
                    adapter = null;
                }
                JoinGroupManger.getInstance().removeListener(groupFeedAdapter);
                FollowManager.getInstance().removeListener(groupFeedAdapter);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(parentLayout.getContext(), 2);
        // Header positions span both columns; every other position takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position < headerCount) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        groupFeedView.setLayoutManager(layoutManager);
        groupFeedView.setAdapter(adapter);
        parentLayout.addView(groupFeedView);
    }


    /**
     * Failed changes are ignored; adapter is null until addToBFeed has run once and while its grid is detached.
     */
    @Override
    public void onJoinGroupChange(boolean inGroup, String groupId, boolean success) {
        if(success && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * As with join changes, a failed follow change is ignored; on success, userId and follow are
     * not used and the whole list is redrawn.
     */
    @Override
    public void onFollowState(String userId, boolean follow, boolean success) {
        if(success && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
