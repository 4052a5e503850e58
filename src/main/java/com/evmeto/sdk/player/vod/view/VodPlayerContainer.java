/*
 * Hosts a VodPlayerView inflated from a layout so the player can move between parents: each attach
 * method first detaches the container from any current parent, then adds it filling the new one.
 */
package com.evmeto.sdk.player.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evmeto.sdk.player.R;

public class VodPlayerContainer extends FrameLayout {

  public VodPlayerView playerView;

  public VodPlayerContainer(Context context) {
    this(context, null);
  }

  public VodPlayerContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    View.inflate(context, R.layout.vod_container_view, this);
    findViews();
  }

  private void findViews() {
    playerView = (VodPlayerView) findViewById(R.id.vod_player_container_view);
  }

  public void removeFromParent() {
    ViewParent parent = getParent();
    if (parent != null) {
      ((ViewGroup)parent).removeView(this);
    }
  }

  public void attachTo(ViewGroup viewGroup) {
    removeFromParent();
    // RelativeLayout params are used whatever the target's type, and the player's aspect ratio
    // mode is reset to 0 after each move.
    ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    viewGroup.addView(this, params);
    playerView.setAspectRatio(0);
  }

  public void attachToFrame(ViewGroup viewGroup, boolean both) {
    removeFromParent();
    // With both set the container gets FrameLayout params and the aspect ratio mode is left as it
    // was; otherwise this falls through to attachTo.
    if (both) {
      viewGroup.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    } else {
      attachTo(viewGroup);
    }
  }

}
