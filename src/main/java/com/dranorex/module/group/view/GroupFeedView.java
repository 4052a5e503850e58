/*
 * Feed RecyclerView that keeps a usage mode (1 or 2, read from the feed_useOn XML attribute and
 * defaulting to 2) and pushes it into a GroupFeedAdapter through setStyle, whichever of mode and
 * adapter is set first. It also tracks window visibility, so getVisibleStatus can tell callers
 * whether the list is really on screen.
 */
package com.dranorex.module.group.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dranorex.module.group.R;

public class GroupFeedView extends RecyclerView {

    public static final int FEED_USE_ON_MODE_1 = 1;
    public static final int FEED_USE_ON_MODE_2 = 2;

    public static final String TAG = "GroupFeedView";
    private int feedUseOn = FEED_USE_ON_MODE_2;
    private GroupFeedAdapter adapter;
    private boolean windowVisible;

    /**
     * This constructor reads no attributes, so the mode stays at its default of 2.
     */
    public GroupFeedView(Context context) {
        super(context);

    }


    public GroupFeedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public GroupFeedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.GroupFeedView,
                0, 0);

        int situation = typedArray.getInt(R.styleable.GroupFeedView_feed_useOn, FEED_USE_ON_MODE_2);
        // The TypedArray is recycled as soon as the one value has been read.
        typedArray.recycle();

        setFeedUseOn(situation);
    }

    public void setFeedUseOn(@IntRange(from = GroupFeedView.FEED_USE_ON_MODE_1, to = GroupFeedView.FEED_USE_ON_MODE_2) int feedUseOn) {
        this.feedUseOn = feedUseOn;
        if (adapter != null) {
            adapter.setStyle(feedUseOn);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter, or null, clears the reference, so later setFeedUseOn calls no longer
        // reach an adapter that has been replaced.
        this.adapter = adapter instanceof GroupFeedAdapter ? (GroupFeedAdapter) adapter : null;
        if (adapter instanceof GroupFeedAdapter) {
            ((GroupFeedAdapter) adapter).setStyle(feedUseOn);
        }
    }

    public void reset() {

    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // windowVisible starts false and becomes true only after a VISIBLE callback; GONE and
        // INVISIBLE both clear it.
        if (visibility == GONE) {
            windowVisible = false;
        } else if (visibility == INVISIBLE) {

            windowVisible = false;

        } else if (visibility == VISIBLE) {
            windowVisible = true;
        }

    }

    /**
     * True only when part of the view is on screen and the window was last reported VISIBLE.
     */
    public boolean getVisibleStatus() {
        Rect rect = new Rect();
        boolean visible = getGlobalVisibleRect(rect);
        return visible && windowVisible;
    }
}
