package com.evmeto.lib.libpullupanddown;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The app's refresh layout: SmartRefreshLayout under the app's name, used in layouts with
 * DYPullHeader/DYPullFooter or the classic header.
 */
public class DYRefreshLayout extends SmartRefreshLayout {

    public DYRefreshLayout(Context context) {
        super(context);
    }

    public DYRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
