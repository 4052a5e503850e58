/*
 * Combines a SeekBar, which the user drags, with a ProgressView that draws played, buffered and
 * unplayed ranges plus danmu markers. Both children are found in onFinishInflate, so the view must
 * be inflated from a layout holding vod_seekbar and progress_view; until then both fields are
 * null, and only the danmu methods check for that. Progress and the maximum go to both children so
 * their scales match, while buffering, colors and markers go to the ProgressView alone.
 */
package com.evmeto.sdk.player.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evmeto.sdk.player.R;

import java.util.List;

public class VodSeekBar extends RelativeLayout {
    private Context context;
    private SeekBar seekBar;
    private ProgressView progressView;

    public VodSeekBar(Context pContext) {
        super(pContext);
        context = pContext;
    }

    public VodSeekBar(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
        context = pContext;
    }

    public VodSeekBar(Context pContext, AttributeSet pAttributeSet, int pDefStyle) {
        super(pContext, pAttributeSet, pDefStyle);
        context = pContext;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        seekBar = findViewById(R.id.vod_seekbar);
        // Clears the SeekBar's default padding so its track starts and ends at the view's edges.
        seekBar.setPadding(0, 0, 0, 0);
        progressView = findViewById(R.id.progress_view);
    }


    /**
     * 控制界面是否处于竖屏状态，主要是控制progressView的padding
     */
    public void setScreenType(boolean pIsVertical) {
        // Only the landscape case changes padding; passing true leaves whatever padding was
        // already set.
        if (!pIsVertical) {
            progressView.setPadding(dpToPx(context, 1f), 0, dpToPx(context, 1f), 0);
        }
    }

    public int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: at density 2.625, 1dp gives 3.125 and becomes 3; at
        // density 1.5 it gives 2.
        return (int) (value * scale + 0.5f);
    }

    /**
     * 设置当前的播放时间和总的时间
     */
    public void setPlaybackProgress(int pCurrentTime, int pTotalTime) {
        // The SeekBar takes only the current time; the ProgressView also needs the total to place
        // it.
        seekBar.setProgress(pCurrentTime);
        updateProgressView(pCurrentTime, pTotalTime);
    }

    public void updateProgressView(int pCurrentTime, int pTotalTime) {
        progressView.setProgresses(pCurrentTime, pTotalTime);
    }

    /**
     * 设置当前播放时间点
     */
    public void setProgressView(int pCurrentTime) {
        progressView.setProgress(pCurrentTime);
    }


    /**
     * 设置缓冲时间
     */
    public void setSecondaryProgress(int pBufferTime) {
        progressView.setSecondaryProgress(pBufferTime);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener pListener) {
        seekBar.setOnSeekBarChangeListener(pListener);
    }

    /**
     * 功能：设置播放总时长
     */
    public void setMax(int pMax) {
        // Both children share one maximum, so a position maps to the same point on each.
        seekBar.setMax(pMax);
        progressView.setMax(pMax);

    }

    /**
     * Argument order is played, buffered, unplayed.
     */
    public void updateProgressRange(int pPlayedColor, int pSecondColor, int pUnplayedColor) {
        progressView.setColors(pPlayedColor, pSecondColor, pUnplayedColor);
    }

    public void setThumb(BitmapDrawable pDrawable) {
        seekBar.setThumb(pDrawable);
    }

    public void setThumbOffset(int pOffset) {
        seekBar.setThumbOffset(pOffset);
    }

    /**
     * 设置弹幕点
     */
    public void setDanmuPointData(List<Integer> pList) {
        if (progressView != null) {
            progressView.setDanmuPointData(pList);
        }
    }

    /**
     * 清除弹幕点
     */
    public void resetProgressView() {
        if (progressView != null) {
            progressView.clearDanmuPoints();
        }
    }
}
