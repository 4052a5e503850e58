package tv.douyu.lib.ui.wheelview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A wheel of items, whose views WheelRecycle keeps for reuse: the items come from an adapter,
 * and a cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends LinearLayout {

    /**
     * The wheel's items.
     */
    public interface ViewAdapter {
        int getItemsCount();
    }

    private final ViewAdapter viewAdapter;
    private final boolean cyclic;

    public WheelView(Context context, ViewAdapter viewAdapter, boolean cyclic) {
        super(context);
        setOrientation(VERTICAL);
        this.viewAdapter = viewAdapter;
        this.cyclic = cyclic;
    }

    public ViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public boolean isCyclic() {
        return cyclic;
    }
}
