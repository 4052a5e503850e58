/*
 * Image view that the GifImage manager creates and loads GIFs into; it adds no behavior and
 * forwards each constructor to DYImageView.
 */
package com.evmeto.module.rn.gif;

import android.content.Context;
import android.util.AttributeSet;

import com.evmeto.lib.image.view.DYImageView;

public class RCTGifImageView extends DYImageView {

    public RCTGifImageView(Context context) {
        super(context);
    }

    public RCTGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCTGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
