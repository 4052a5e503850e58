/*
 * Turns touches on a RecyclerView into item single-tap and long-press callbacks. It feeds events
 * to a gesture detector and maps each gesture's position to the ViewHolder of the child under it.
 * Subclasses implement the two abstract callbacks.
 */
package com.evmeto.tribe.module.publish.listener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class ImageRvItemTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public ImageRvItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every event goes to the detector, and returning false never claims the gesture, so the
        // RecyclerView and its children still receive the touches.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        //事件交由手势处理
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public abstract void onItemSingleTap(RecyclerView.ViewHolder vh);

    public abstract void onItemLongPress(RecyclerView.ViewHolder vh);

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //找到MotionEvent点击下对应的子View
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Taps on empty space, such as the gaps between items, find no child and produce no
            // callback.
            if (childView != null) {
                //获取手指对应的ViewHolder
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                onItemSingleTap(vh);
            }
            // onInterceptTouchEvent ignores the detector's result, so returning true here does not
            // consume the event.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            //找到MotionEvent点击下对应的子View
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                //获取手指对应的ViewHolder
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                onItemLongPress(vh);
            }
        }
    }
}
