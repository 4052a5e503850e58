/*
 * Keeps detached item views of a wheel so they can be reused instead of being created again.
 * recycleItems removes the item layout's children whose indexes fall outside the given range and
 * files each into one of two lazily created pools. A view goes to the in-range pool if its index
 * is within the adapter's bounds or the wheel is cyclic, and to the out-of-range pool otherwise.
 * The getters hand pooled views back first-in, first-out and return null once a pool is empty.
 */
package tv.douyu.lib.ui.wheelview;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class WheelRecycle {
    // Cached views
    private List<View> inRangeViews;
    private List<View> outOfRangeViews;

    // Wheel view
    private WheelView wheelView;

    // Constructor
    public WheelRecycle(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * Returns the adapter index of the new first child. Example: first index 5, children for 5, 6
     * and 7, and a range holding 6 and 7: the child for 5 is removed at position 0, so the result
     * is 6.
     */
    public int recycleItems(LinearLayout layout, int itemIndex, ItemsRange itemsRange) {
        int index = itemIndex;
        for (int i = 0; i < layout.getChildCount(); ) {
            if (!itemsRange.contains(index)) {
                recycleView(layout.getChildAt(i), index);
                // i is not advanced after a removal because the next child shifts into position i.
                layout.removeViewAt(i);
                if (i == 0) { // first item
                    itemIndex++;
                }
            } else {
                i++; // go to next item
            }
            index++;
        }

        return itemIndex;
    }

    public View getInRangeView() {
        return removeFirstView(inRangeViews);
    }

    public View getOutOfRangeView() {
        return removeFirstView(outOfRangeViews);
    }

    public void clearAll() {
        if (inRangeViews != null) {
            inRangeViews.clear();
        }
        if (outOfRangeViews != null) {
            outOfRangeViews.clear();
        }
    }

    /**
     * Creates the list on first use and returns it, so callers must assign the result back to
     * their field.
     */
    private List<View> addToList(View view, List<View> inRangeViews) {
        if (inRangeViews == null) {
            inRangeViews = new LinkedList<View>();
        }

        inRangeViews.add(view);
        return inRangeViews;
    }

    private void recycleView(View view, int index) {
        int count = wheelView.getViewAdapter().getItemsCount();

        if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
            // View is not visible
            outOfRangeViews = addToList(view, outOfRangeViews);
        } else {
            // View is visible
            while (index < 0) {
                index += count;
            }
            index %= count;
            inRangeViews = addToList(view, inRangeViews);
        }
    }

    private View removeFirstView(List<View> list) {
        View view = null;
        if (list != null && list.size() > 0) {
            view = list.get(0);
            list.remove(0);
        }
        return view;
    }
}
