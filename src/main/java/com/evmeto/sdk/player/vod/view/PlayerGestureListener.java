/*
 * Callbacks through which a gesture detector forwards taps, the initial touch and three kinds of
 * scroll to the player, plus the width it needs to tell left from right.
 */
package com.evmeto.sdk.player.vod.view;

import android.view.MotionEvent;

public interface PlayerGestureListener {

  void onSingleTap(MotionEvent e);

  void onBrightnessScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

  void onDown(MotionEvent e);

  void onVolumeScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

  void onSeekScroll(MotionEvent e1, MotionEvent e2,  float distanceX, float distanceY);

  float getPlayerWidth();

}
