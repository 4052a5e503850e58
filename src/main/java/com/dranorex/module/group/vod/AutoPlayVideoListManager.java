/*
 * Chooses which row of a RecyclerView should auto-play and tells a listener when a row becomes or
 * stops being the playing one. The host forwards onScrollStateChanged and onScrolled. Scrolling
 * records the direction and drops the playing row once it is under half visible while dragging or
 * settling, or once it has left the visible range. Reaching idle searches for a new candidate in
 * the last direction. Only rows of view type 3 count, the layout manager must be a
 * LinearLayoutManager, and playingItem holds the current row, with position -1 and a null view
 * meaning nothing plays.
 */
package com.dranorex.module.group.vod;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * VOD list auto play video
 *
 */
public class AutoPlayVideoListManager {

    /**
     * direction holds DIRECTION_FORWARD (0) or DIRECTION_BACKWARD (1); scrollState is the last
     * state the host forwarded.
     */
    private int direction = 0, scrollState;
    private static final int FULL_VISIBLE_PERCENT = 100;
    private static final int MIN_PLAY_PERCENT = 50;
    private static final int DIRECTION_FORWARD = 0, DIRECTION_BACKWARD = 1;

    private RecyclerView recyclerView;
    private ListItemData playingItem = new ListItemData();
    private OnAutoPlayListener listener;

    public AutoPlayVideoListManager(RecyclerView recyclerView, OnAutoPlayListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /**
     * call this in onScrollStateChanged
     */
    public void onScrollStateChanged(int state) {
        scrollState = state;
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            selectCandidate();
        }
    }

    /**
     * call this in onScrolled
     */
    public void onScrolled(int dx, int dy) {
        // A zero dy keeps the previous direction, so horizontal-only movement does not change
        // which way the next search runs.
        if (dy == 0) return;

        if (dy > 0) {
            direction = DIRECTION_FORWARD;
        } else {
            direction = DIRECTION_BACKWARD;
        }
        // Example: a 400 px row scrolled so only its bottom 150 px show scores 37 percent, which
        // is under 50, so it is released mid-drag. With nothing playing, visibilityPercent returns
        // 0 and deactivatePlaying does nothing.
        if ((scrollState == RecyclerView.SCROLL_STATE_DRAGGING
                || scrollState == RecyclerView.SCROLL_STATE_SETTLING)
                && visibilityPercent(playingItem.view) < MIN_PLAY_PERCENT) {
            deactivatePlaying();
            return;
        }

        // These range checks run in any scroll state, so a row outside the visible range is
        // released even when the under-half check did not fire.
        if (direction == DIRECTION_FORWARD) {
            LinearLayoutManager layout = ((LinearLayoutManager)recyclerView.getLayoutManager());
            int firstPos = layout.findFirstVisibleItemPosition();
            if (playingItem.position >= 0 && playingItem.position < firstPos) {
                deactivatePlaying();
            }
        } else {
            LinearLayoutManager layout = ((LinearLayoutManager)recyclerView.getLayoutManager());
            int lastPos = layout.findLastVisibleItemPosition();
            if (playingItem.position >= 0 && playingItem.position > lastPos) {
                deactivatePlaying();
            }
        }
    }

    private void selectCandidate() {
        ListItemData candidate = new ListItemData();
        switch (direction) {
            case 0:
                findForwardCandidate(candidate);
                break;
            case 1:
                findBackwardCandidate(candidate);
                break;
            default:
                break;
        }

        // Nothing changes unless a different row was found. The old item is reported as
        // deactivated, then the candidate as activated before it is stored.
        if (candidate.getView() != null && candidate.position != playingItem.position) {
            deactivatePlaying();
            listener.onItemActivated(candidate);
            setPlayingItem(candidate);
        }
    }

    /**
     * Walks children from top to bottom. With a row playing, only a fully visible video row below
     * it can win. With none playing, the first fully visible video row wins; failing that, the
     * most visible one wins, and later rows win ties because of >=. Example: rows at 60 and 80
     * percent give the 80 percent row. If no row qualifies, the candidate keeps its null view and
     * selectCandidate changes nothing.
     */
    private void findForwardCandidate(ListItemData candidate) {
        LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
        View candidateView = null;
        int maxPercent = 0, candidatePosition = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int percent = visibilityPercent(child);
            int position = layout.getPosition(child);

            // only video items (view type 3) take part
            if (recyclerView.getAdapter().getItemViewType(position) != 3)
                continue;

            if (playingItem.view != null) {
                if (percent >= FULL_VISIBLE_PERCENT && position > playingItem.position) {
                    candidate.set(child, position);
                    return;
                }
            } else {
                if (percent >= FULL_VISIBLE_PERCENT) {
                    candidate.set(child, position);
                    return;
                }
                if (percent >= maxPercent) {
                    candidateView = child;
                    maxPercent = percent;
                    candidatePosition = position;
                }
            }
        }

        if (candidateView != null) {
            candidate.set(candidateView, candidatePosition);
        }
    }

    /**
     * Mirror of findForwardCandidate. It walks from the bottom child upwards and, with a row
     * playing, looks for a fully visible row above it; ties go to the upper row.
     */
    private void findBackwardCandidate(ListItemData candidate) {
        LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
        View candidateView = null;
        int maxPercent = 0, candidatePosition = 0;
        for (int i = recyclerView.getChildCount()-1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            int position = layout.getPosition(child);
            // only video items (view type 3) take part
            if (recyclerView.getAdapter().getItemViewType(position) != 3)
                continue;

            int percent = visibilityPercent(child);
            if (playingItem.view != null) {
                if (percent >= FULL_VISIBLE_PERCENT && position < playingItem.position) {
                    candidate.set(child, position);
                    return;
                }
            } else {
                if (percent >= FULL_VISIBLE_PERCENT) {
                    candidate.set(child, position);
                    return;
                }
                if (percent >= maxPercent) {
                    candidateView = child;
                    maxPercent = percent;
                    candidatePosition = position;
                }
            }
        }
        if (candidateView != null) {
            candidate.set(candidateView, candidatePosition);
        }
    }

    /**
     * The listener is told before the fields are cleared, so it still sees the old view and
     * position.
     */
    private void deactivatePlaying() {
        if (playingItem.view != null) {
            listener.onItemDeactivated(playingItem);
            playingItem.position = -1;
            playingItem.view = null;
        }
    }

    /**
     * Takes an adapter position and does nothing if that row has no bound holder. It does not
     * release the current row itself, which is why VodListController.playAt calls stop first.
     */
    public void startPlayAt(int position) {
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
        if (vh != null) {
            ListItemData candidate = new ListItemData();
            candidate.set(vh.itemView, position);
            if (candidate.view != null) {
                listener.onItemActivated(candidate);
                playingItem = candidate;
            }
        }
    }

    private void setPlayingItem(ListItemData candidate) {
        if (candidate.view != null) {
            playingItem = candidate;
        }
    }

    public void stop() {
        deactivatePlaying();
    }

    /**
     * With nothing playing, the search is forced forward and run at once, as if scrolling had just
     * ended.
     */
    public void resumePlay() {
        if (playingItem.getView() == null) {
            direction = 0;
            selectCandidate();
        } else {
            setPlayingItem(playingItem);
        }
    }

    public ListItemData getPlayingItem() {
        return playingItem;
    }

    /**
     * Points the playing record in place at the holder now at that position, without any listener
     * callback.
     */
    public void updatePlayingItem(int position) {
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
        if (vh != null) {
            playingItem.set(vh.itemView, position);
        }
    }

    /**
     * Returns the share of the view's height that is on screen, as a whole percentage. Example: a
     * 200 px row whose visible rect starts at top 50 gives (200 - 50) * 100 / 200 = 75; one
     * visible only down to bottom 120 gives 60. A fully visible row gives 100; a null view or one
     * with no visible rect gives 0.
     */
    private int visibilityPercent(View v) {
        if (v == null) {
            return 0;
        }

        Rect rect = new Rect();
        if (!v.getLocalVisibleRect(rect)) {
            return 0;
        }
        int percent = 100;
        int height = v.getHeight();
        if (rect.top > 0) {
            percent = (height - rect.top) * 100 / height;
        } else if (rect.bottom > 0 && rect.bottom < height) {
            percent = rect.bottom * 100 / height;
        }
        return percent;
    }

    /**
     * Position -1 marks an empty record.
     */
    public static class ListItemData {
        View view;
        int position = -1;

        public void set(View view, int p) {
            this.view = view;
            position = p;
        }

        public View getView() {
            return view;
        }

        public int getPosition() {
            return position;
        }
    }

    public interface OnAutoPlayListener {
        void onItemActivated(ListItemData candidate);
        void onItemDeactivated(ListItemData playingItem);
    }
}
