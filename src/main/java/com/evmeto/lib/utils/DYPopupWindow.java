/*
 * Builds a focusable popup window sized to its content: the Builder collects a content view and an
 * optional animation style, and build() hands both to the private constructor, which applies them.
 */
package com.evmeto.lib.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A focusable popup sized to its content that closes on an outside touch, built by {@link Builder}.
 */
public class DYPopupWindow extends PopupWindow {

    private DYPopupWindow(Context context, View contentView, int animationStyle) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent ColorDrawable gives the window a background without drawing anything, so
        // touches outside the popup can dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        // Style 0, the Builder's default when setAnimationStyle is never called, keeps the
        // system's default popup animation.
        if (animationStyle != 0) {
            setAnimationStyle(animationStyle);
        }
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private int animationStyle;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public DYPopupWindow build() {
            return new DYPopupWindow(context, contentView, animationStyle);
        }
    }
}
