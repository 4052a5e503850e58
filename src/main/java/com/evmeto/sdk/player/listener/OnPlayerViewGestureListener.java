package com.evmeto.sdk.player.listener;

/**
 * Gestures PlayerGestureView reports on the player: taps, side vertical scrolls (volume and
 * brightness), horizontal seek steps and flings. Returning true consumes the gesture.
 */
public interface OnPlayerViewGestureListener {

    void onTouchDown();

    boolean onSingleTap();

    boolean onDoubleTap();

    void onLongPress();

    boolean onLeftVerticalScroll(int distanceY);

    boolean onRightVerticalScroll(int distanceY);

    boolean onHorizontalScroll(int seekSteps);

    void onHorizontalScrollEnd(int seekSteps);

    boolean onFlingLeft();

    boolean onFlingRight();
}
