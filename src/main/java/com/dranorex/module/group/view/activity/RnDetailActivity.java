/*
 * The int type is looked up in a fixed map of three screen names. The name and the root view type
 * are packed into a "REACT_BUNDLE" bundle on the launching intent before the base activity's
 * onCreate runs. start builds an intent carrying the type for this activity.
 */
package com.dranorex.module.group.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evmeto.module.rn.DYReactActivity;
import com.evmeto.module.rn.common.DYRnViewType;

import java.util.HashMap;

/**
 * Shows the React Native detail screen chosen by the "type" extra.
 */
public class RnDetailActivity extends DYReactActivity {

  public static final String EXTRA_TYPE = "type";

  public static final int TYPE_TEXT = 1;
  public static final int TYPE_VIDEO = 2;
  public static final int TYPE_COMMENT = 3;

  public static final String TEXT_DETAILS_SCREEN = "DYRNTribeDetails.TextDetails";
  public static final String VIDEO_DETAILS_SCREEN = "DYRNTribeDetails.VideoDetails";
  public static final String COMMENT_DETAILS_SCREEN = "DYRNTribeDetails.CommentDetails";
  private static HashMap<Integer, String> screenByType = new HashMap<>();

  static {
    screenByType.put(TYPE_TEXT, TEXT_DETAILS_SCREEN);
    screenByType.put(TYPE_VIDEO, VIDEO_DETAILS_SCREEN);
    screenByType.put(TYPE_COMMENT, COMMENT_DETAILS_SCREEN);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // A missing extra falls back to TYPE_TEXT, so the text details screen is shown.
    int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_TEXT);

    // A type outside 1 to 3 has no entry in the map, so screen is null.
    String screen = screenByType.get(type);
    Bundle bundle = new Bundle();
    bundle.putString("screen", screen);
    bundle.putInt("type", DYRnViewType.REACT_ROOT.getType());
    getIntent().putExtra("REACT_BUNDLE", bundle);

    super.onCreate(savedInstanceState);
  }

  public static void start(Context context, int type) {
    Intent intent = new Intent(context, RnDetailActivity.class);
    intent.putExtra(EXTRA_TYPE, type);
    context.startActivity(intent);
  }
}
