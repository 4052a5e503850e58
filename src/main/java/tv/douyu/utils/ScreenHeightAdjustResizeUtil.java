/*
 * Shrinks an activity's content view to the visible window area while the soft keyboard covers the
 * screen, and restores its saved height when the keyboard goes away. attach builds an instance
 * whose constructor registers a global-layout listener on the first child of the content frame.
 * Each layout pass then calls adjustLayoutForKeyboard, which compares the visible frame bottom
 * with the last one seen and rewrites the view's layout height.
 */
package tv.douyu.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class ScreenHeightAdjustResizeUtil {

    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int originalHeight;
    private int lastVisibleBottom;
    private boolean keyboardVisible;

    /**
     * The instance is reachable only through the listener it registers on the view tree.
     */
    public static void attach(Activity bindingActivity) {
        new ScreenHeightAdjustResizeUtil(bindingActivity);
    }

    private ScreenHeightAdjustResizeUtil(Activity activity) {
        contentView =
                ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayoutForKeyboard();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        originalHeight = contentParams.height;
    }

    private void adjustLayoutForKeyboard() {

        Rect extendedVisibleDisplayFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(extendedVisibleDisplayFrame);
        int visibleBottom = extendedVisibleDisplayFrame.bottom;
        // Skips work while the visible bottom hasn't moved, so the requestLayout below doesn't
        // redo the resize on every layout pass it triggers.
        if (visibleBottom != lastVisibleBottom) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleBottom;
            // A gap over a quarter of the root height counts as the keyboard: with root 2000 and
            // visible bottom 1200 the gap is 800 > 500, so height becomes 2000 - 800 = 1200.
            if (heightDifference > (rootViewHeight / 4)) {
                //软键盘可见
                if (!keyboardVisible) {
                    // Saved only on the first keyboard pass, so later resizes while it stays open
                    // don't overwrite the saved height with a shrunken one.
                    originalHeight = contentParams.height;
                    keyboardVisible = true;
                }
                int visibleHeight = rootViewHeight - heightDifference;
                contentParams.height = visibleHeight;
            } else {
                // Any gap of a quarter or less restores the saved height and clears the keyboard
                // flag.
                contentParams.height = originalHeight;
                keyboardVisible = false;
            }
            contentView.requestLayout();
            lastVisibleBottom = visibleBottom;
        }
    }
}
