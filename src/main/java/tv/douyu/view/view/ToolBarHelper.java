/*
 * Wraps an inflated layout in a vertical LinearLayout whose first child is a new Toolbar.
 * getContentView returns that wrapper, and getToolbar returns the bar inside it.
 */
package tv.douyu.view.view;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Builds an activity's content: a Toolbar on top of the activity's own layout.
 */
public class ToolBarHelper {

    private final LinearLayout contentView;
    private final Toolbar toolbar;

    public ToolBarHelper(Activity activity, int layoutId) {
        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(activity);
        contentView.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Inflating against contentView without attaching lets the layout's root params resolve as
        // LinearLayout params, and the next step adds the view exactly once.
        View userView = LayoutInflater.from(activity).inflate(layoutId, contentView, false);
        // A height of 0 with weight 1 makes the inflated layout take all the height the toolbar
        // leaves, whatever its own root height says.
        contentView.addView(userView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public View getContentView() {
        return contentView;
    }
}
