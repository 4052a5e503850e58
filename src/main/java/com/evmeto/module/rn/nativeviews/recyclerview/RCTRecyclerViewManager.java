/*
 * Exposes a pull-to-refresh wrapper around an inner recycler view as a React Native view,
 * registered under the inner view's class name. Children that React adds, counts, reads or removes
 * are routed into the inner recycler's adapter rather than kept as ordinary child views. Props and
 * JS commands change the adapter's item count and then notify the adapter so the list rebinds. The
 * data-set command also ends any running refresh. Native event names are mapped to the JS callback
 * props that receive them.
 */
package com.evmeto.module.rn.nativeviews.recyclerview;

import android.support.annotation.Nullable;
import android.view.View;

import com.evmeto.module.rn.nativeviews.recyclerview.adapter.RCTRecyclerViewAdapter;
import com.evmeto.module.rn.nativeviews.recyclerview.event.LoadMoreEvent;
import com.evmeto.module.rn.nativeviews.recyclerview.event.RefreshDataEvent;
import com.evmeto.module.rn.nativeviews.recyclerview.event.VisibleItemsChangeEvent;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.scroll.ScrollEventType;
import com.orhanobut.logger.MasterLog;

import java.util.Map;

public class RCTRecyclerViewManager extends ViewGroupManager<RCTPullRefreshRecyclerView> {
    private final static String TAG = RCTRecyclerViewManager.class.getSimpleName();
    /**
     * Command ids are the integers JS sends through getCommandsMap; receiveCommand switches on the
     * same values.
     */
    public static final int COMMAND_ITEM_RANGE_INSERTED = 1;
    public static final int COMMAND_ITEM_RANGE_REMOVED = 2;
    public static final int COMMAND_DATASET_CHANGED = 3;
    public static final int COMMAND_SCROLL_TO_INDEX = 4;

    @Override
    public String getName() {
        // The JS component name comes from RCTRecyclerView, not from the wrapper class this
        // manager actually creates.
        return RCTRecyclerView.class.getSimpleName();
    }

    @Override
    protected RCTPullRefreshRecyclerView createViewInstance(ThemedReactContext reactContext) {
        return new RCTPullRefreshRecyclerView(reactContext);
    }

    @Override
    public void addView(RCTPullRefreshRecyclerView parent, View child, int index) {
        // Any other child type fails the assertion, so only item views ever reach the adapter.
        Assertions.assertCondition(child instanceof RCTRecyclerItemView, "child must be instant of RCTRecyclerItemView");
        parent.getInnerRecyclerView().addItemView((RCTRecyclerItemView) child, index);
    }

    @Override
    public int getChildCount(RCTPullRefreshRecyclerView parent) {
        // The count comes from the adapter rather than from attached child views, so React's child
        // bookkeeping follows the items the list holds.
        return parent.getInnerRecyclerView().getChildCountFromAdapter();
    }

    @Override
    public View getChildAt(RCTPullRefreshRecyclerView parent, int index) {
        return parent.getInnerRecyclerView().getItemView(index);
    }

    @Override
    public void removeViewAt(RCTPullRefreshRecyclerView parent, int index) {
        parent.getInnerRecyclerView().removeItemAt(index);
    }

    @ReactProp(name = "pullRefreshHeadType", defaultInt = 1)
    public void setPullRefreshType(RCTPullRefreshRecyclerView pullRefreshRecyclerView, int type) {
        pullRefreshRecyclerView.setPullRefreshType(type);
    }

    @ReactProp(name = "itemCount")
    public void setItemCount(RCTPullRefreshRecyclerView pullRefreshRecyclerView, int itemCount) {
        pullRefreshRecyclerView.getInnerRecyclerView().setItemCount(itemCount);
        // Setting the count alone does not rebind rows; notifyDataSetChanged makes the list
        // re-query the adapter.
        pullRefreshRecyclerView.getInnerRecyclerView().getAdapter().notifyDataSetChanged();
    }

    @ReactProp(name = "animatorEnabled", defaultBoolean = true)
    public void setItemAnimatorEnabled(RCTPullRefreshRecyclerView pullRefreshRecyclerView, boolean enabled) {
        pullRefreshRecyclerView.getInnerRecyclerView().setItemAnimatorEnabled(enabled);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "itemRangeInsert",
                COMMAND_ITEM_RANGE_INSERTED,
                "itemRangeRemove",
                COMMAND_ITEM_RANGE_REMOVED,
                "itemDatesetChanged",
                COMMAND_DATASET_CHANGED,
                "scrollToIndex",
                COMMAND_SCROLL_TO_INDEX
        );
    }

    @Override
    public void receiveCommand(RCTPullRefreshRecyclerView root, int commandId, @Nullable ReadableArray args) {
        Assertions.assertNotNull(root);
        // Every command reads from args, so a null array is rejected before the switch.
        Assertions.assertNotNull(args);
        RCTRecyclerViewAdapter adapter = (RCTRecyclerViewAdapter) root.getInnerRecyclerView().getAdapter();
        MasterLog.d(TAG, "receiveCommand, type:" + commandId + "args:" + args.toString());
        switch (commandId) {
            case COMMAND_ITEM_RANGE_INSERTED: {
                int positionStart = args.getInt(0);
                int itemCount = args.getInt(1);
                // A count of zero or less changes nothing; for args [5, 3] on 10 items the count
                // becomes 13 and positions 5 to 7 are announced as inserted.
                if (itemCount > 0) {
                    adapter.setItemCount(adapter.getItemCount() + itemCount);
                    adapter.notifyItemRangeInserted(positionStart, itemCount);
                }
                break;
            }
            case COMMAND_ITEM_RANGE_REMOVED: {
                int positionStart = args.getInt(0);
                int itemCount = args.getInt(1);
                // For args [2, 4] on 10 items the count becomes 6 and positions 2 to 5 are
                // announced as removed.
                adapter.setItemCount(adapter.getItemCount() - itemCount);
                adapter.notifyItemRangeRemoved(positionStart, itemCount);
                break;
            }
            case COMMAND_DATASET_CHANGED: {
                int count = args.getInt(0);
                // A negative count leaves the data untouched, but the refresh below still
                // finishes, so this command can be used only to end a refresh.
                if (count >= 0) {
                    adapter.setItemCount(count);
                    adapter.notifyDataSetChanged();
                }
                // call finish refresh auto
                root.finishRefresh();
                break;
            }
            case COMMAND_SCROLL_TO_INDEX:
                boolean smoothSroll = args.getBoolean(0);
                int index = args.getInt(1);
                RCTRecyclerView.ScrollOptions scrollOptions = new RCTRecyclerView.ScrollOptions();
                // Arguments 2 to 4 are optional; each is left null when JS passes null and is
                // otherwise narrowed from double to float.
                scrollOptions.millisPerInch = args.isNull(2) ? null : (float) args.getDouble(2);
                scrollOptions.offsetRatio = args.isNull(3) ? null : (float) args.getDouble(3);
                scrollOptions.offsetDp = args.isNull(4) ? null : (float) args.getDouble(4);
                if (smoothSroll)
                    root.getInnerRecyclerView().smoothScrollToPositionWithOptions(index, scrollOptions);
                else
                    root.getInnerRecyclerView().scrollToPositionWithOptions(index, scrollOptions);
                break;
            default:
                // Ids that are not in getCommandsMap throw, and the message names this manager.
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        TAG));
        }
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Keys are native event names and values give the JS prop that receives each event; scroll
        // takes its name from ScrollEventType, while content-size change uses a literal name.
        return MapBuilder.builder()
                .put(
                        ScrollEventType.getJSEventName(ScrollEventType.SCROLL),
                        MapBuilder.of("registrationName", "onScroll"))
                .put(
                        "topContentSizeChange",
                        MapBuilder.of("registrationName", "onContentSizeChange"))
                .put(
                        VisibleItemsChangeEvent.EVENT_NAME,
                        MapBuilder.of("registrationName", "onVisibleItemsChange"))
                .put(
                        RefreshDataEvent.EVENT_NAME,
                        MapBuilder.of("registrationName", "onPullRefresh"))
                .put(
                        LoadMoreEvent.EVENT_NAME,
                        MapBuilder.of("registrationName", "onLoadMore"))
                .build();
    }
}
