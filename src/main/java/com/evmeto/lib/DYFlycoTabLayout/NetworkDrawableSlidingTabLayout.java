/*
 * Variant of SlidingTabLayout whose tab layout has an optional icon, loaded from a URL, to the
 * left of the text. setTabIconUrls supplies URLs by tab position, and createTabLayoutParams shows
 * and loads the icon for a tab that has one. Whenever the icon is visible, setTabPadding and
 * updateTabBackground move the tab's left padding onto the icon's left margin. updateTabView moves
 * the message badge down by tabIconMargin at the selected offset, and showMsg hands badge updates
 * to UnreadMsgUtils.
 */
package com.evmeto.lib.DYFlycoTabLayout;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.lib.DYFlycoTabLayout.utils.UnreadMsgUtils;
import com.evmeto.lib.DYFlycoTabLayout.widget.MsgView;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;

import java.util.Map;

public class NetworkDrawableSlidingTabLayout extends SlidingTabLayout {
    /**
     * Keyed by tab position; null or empty turns icons off, and icons are loaded only in
     * createTabLayoutParams, so this must be set before tabs are built.
     */
    private Map<Integer, String> tabIconUrls;
    /**
     * Static and shared by every instance: each two-argument construction overwrites it with 5
     * times density, for example 15 px at density 3, or 10 if that fails; the one-argument
     * constructor leaves it unchanged.
     */
    public static int tabIconMargin;

    public NetworkDrawableSlidingTabLayout(Context context) {
        super(context);
    }



    public NetworkDrawableSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            tabIconMargin = (int) (context.getResources().getDisplayMetrics().density * 5f);
        } catch (Exception e) {
            tabIconMargin = 10;
        }
    }

    @Override
    protected int getTabLayoutRes() {
        return R.layout.layout_tab_left_drawable;
    }

    public void setTabIconUrls(Map<Integer, String> tabIconUrls) {
        this.tabIconUrls = tabIconUrls;
    }

    @Override
    protected void updateTabView(float positionOffset, View tabView) {
        super.updateTabView(positionOffset, tabView);
        View msgView = tabView.findViewById(R.id.rtv_msg_tip);

        if (msgView != null) {

            ViewGroup.LayoutParams params = msgView.getLayoutParams();

            if (params instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) params;
                int topMargin = 0;
                // Exact float comparison: the badge gets the margin only when positionOffset
                // equals selectedOffset, and is reset to 0 otherwise; layout params are reassigned
                // only when the value changes.
                if (positionOffset == selectedOffset) {
                    topMargin = tabIconMargin;
                }
                if (layoutParams.topMargin != topMargin) {
                    layoutParams.topMargin = topMargin;
                    msgView.setLayoutParams(params);
                }
            }
        }

    }

    @Override
    protected LinearLayout.LayoutParams createTabLayoutParams(View tabView, int position) {
        // Loading needs a viewPager as well as URLs; the icon made VISIBLE here is what
        // setTabPadding and updateTabBackground later test.
        if (tabIconUrls != null && !tabIconUrls.isEmpty() && viewPager != null) {
            if (tabView != null) {
                DYImageView dyImageView = (DYImageView) tabView.findViewById(R.id.tab_icon_div);
                String url = tabIconUrls.get(position);

                if (dyImageView != null && !TextUtils.isEmpty(url)) {
                    dyImageView.setVisibility(View.VISIBLE);
                    DYImageLoader.getInstance().loadUrl(getContext(), dyImageView, url);
                }
            }
        }

        // equalTabWidth gives width 0 with weight 1; a positive tabWidth overrides both, so 120.5
        // becomes 120 px.
        LinearLayout.LayoutParams layoutParams =
                equalTabWidth ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (tabWidth > 0) {
            layoutParams = new LinearLayout.LayoutParams((int) tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return layoutParams;
    }


    /**
     * Expects the text view's parent to be a ConstraintLayout, otherwise the casts throw; both
     * calls put textMarginEnd on the trailing side.
     */
    @Override
    protected void setBackgroundLayoutParams(TextView textview) {
        ((ConstraintLayout.LayoutParams)textview.getLayoutParams()).setMarginEnd(textMarginEnd);
        ((ConstraintLayout.LayoutParams)textview.getLayoutParams()).setMargins(0, 0, textMarginEnd, 0);
    }


    @Override
    protected void setTabPadding(View tabView, View textView) {

        // With tabPadding 20 and a visible icon, the icon gets left margin 20 and the tab gets
        // padding (0, 0, 20, 0); without an icon it gets (20, 0, 20, 0).
        View dyImageView = tabView.findViewById(R.id.tab_icon_div);
        if (dyImageView != null && dyImageView.getVisibility() == View.VISIBLE) {
            //图标可见时，左边距设在图标上
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) dyImageView.getLayoutParams();

            layoutParams.leftMargin = (int) tabPadding;
            dyImageView.setLayoutParams(layoutParams);


            tabView.setPadding(0, 0, (int) tabPadding, 0);
        } else {
            tabView.setPadding((int) tabPadding, 0, (int) tabPadding, 0);

        }
    }


    @Override
    protected void updateTabBackground(View tabView, TextView textView, boolean isSelect) {
        //图文结合时，左边距移到图标上

        int leftPadding = textView.getPaddingLeft();
        // Paddings are captured before the background changes, since setting a background drawable
        // that has padding can replace the view's padding.
        int rightPadding = textView.getPaddingRight();
        int topPadding = textView.getPaddingTop();
        int bottomPadding = textView.getPaddingBottom();

        // Uses the selected resource when selected, otherwise the normal one; the background is
        // cleared only when a selected resource exists, so a tab with neither keeps its
        // background.
        if (selectedBackgroundRes > 0 && isSelect) {
            textView.setBackgroundResource(selectedBackgroundRes);
        } else if (backgroundRes > 0) {
            textView.setBackgroundResource(backgroundRes);
        } else if (selectedBackgroundRes > 0) {
            textView.setBackgroundResource(0);
        }

        View iconView = tabView.findViewById(R.id.tab_icon_div);
        // Same move as setTabPadding but with the text view's paddings: a left padding of 12
        // becomes the icon's left margin and the tab gets (0, top, right, bottom).
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            //图标可见时，左边距设在图标上
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
            layoutParams.leftMargin = leftPadding;
            iconView.setLayoutParams(layoutParams);
            tabView.setPadding(0, topPadding, rightPadding, bottomPadding);
        } else {
            tabView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }

        setBackgroundLayoutParams(textView);
    }

    @Override
    protected void showMsg(MsgView msgView, int position) {
        UnreadMsgUtils.updateMsgView(msgView, position);
    }

    @Override
    public void updateTabScroll(int position, float startValue, float endValue) {
        // 此布局不做处理
    }
}
