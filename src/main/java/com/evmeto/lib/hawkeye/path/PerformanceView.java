package com.evmeto.lib.hawkeye.path;

import android.content.Context;
import android.view.View;

/**
 * Transparent overlay on a page's window while it is shown; it draws nothing and takes no touches.
 */
public class PerformanceView extends View {
    public PerformanceView(Context context) {
        super(context);
    }
}
