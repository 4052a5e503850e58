/*
 * Turns raw gesture callbacks into player actions. onDown resets the scroll mode. The first scroll
 * events of a drag then pick horizontal, left vertical or right vertical once movement passes the
 * touch slop. Later scroll events go to seek, brightness or volume on the PlayerGestureListener.
 * Scrolls are ignored while disabled, but taps and downs are forwarded either way.
 */
package com.evmeto.sdk.player.vod.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VideoPlayerOnGestureListener extends GestureDetector.SimpleOnGestureListener {

  public static final int SCROLL_UNDECIDED = 0;

  public static final int SCROLL_RIGHT_VERTICAL = 1;

  public static final int SCROLL_LEFT_VERTICAL = 2;

  public static final int SCROLL_HORIZONTAL = 3;

  /**
   * Decided once per drag and kept until onDown resets it for the next touch.
   */
  private int scrollMode = SCROLL_UNDECIDED;

  private PlayerGestureListener playerGestureListener;

  private Context context;

  private boolean enabled;

  public VideoPlayerOnGestureListener(Context context) {
    this.context = context;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setPlayerGestureListener(PlayerGestureListener playerGestureListener) {
    this.playerGestureListener = playerGestureListener;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    if (playerGestureListener != null) {
      playerGestureListener.onSingleTap(e);
    }
    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // While disabled, scroll events are consumed but ignored, and scrollMode stays undecided.
    if (!enabled) {
      return true;
    }

    switch (scrollMode) {
      case SCROLL_UNDECIDED: {
        float deltaX = Math.abs(e2.getX() - e1.getX());
        float deltaY = Math.abs(e2.getY() - e1.getY());
        // Example with a slop of 24 px: a move 30 px right and 10 px down selects horizontal.
        // Movement within the slop or with equal deltas leaves the mode undecided, and the event
        // that decides the mode is not forwarded.
        if (deltaX > deltaY && deltaX > ViewConfiguration.get(context).getScaledTouchSlop()) {
          scrollMode = SCROLL_HORIZONTAL;
        } else if (deltaY > deltaX && deltaY > ViewConfiguration.get(context).getScaledTouchSlop()
            && playerGestureListener != null) {
          // Where the drag started decides the side: the left half of the player drives
          // brightness, the right half volume.
          if (e1.getX() < playerGestureListener.getPlayerWidth() / 2f) {
            scrollMode = SCROLL_LEFT_VERTICAL;
          } else {
            scrollMode = SCROLL_RIGHT_VERTICAL;
          }
        }
        break;
      }
      case SCROLL_RIGHT_VERTICAL:
        if (playerGestureListener != null) {
          playerGestureListener.onVolumeScroll(e1, e2, distanceX, distanceY);
        }
        break;
      case SCROLL_LEFT_VERTICAL:
        if (playerGestureListener != null) {
          playerGestureListener.onBrightnessScroll(e1, e2, distanceX, distanceY);
        }
        break;
      case SCROLL_HORIZONTAL:
        if (playerGestureListener != null) {
          playerGestureListener.onSeekScroll(e1, e2, distanceX, distanceY);
        }
        break;
    }

    return true;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    scrollMode = SCROLL_UNDECIDED;
    if (playerGestureListener != null) {
      playerGestureListener.onDown(e);
    }
    return true;
  }

}
