/*
 * A thin progress bar is built from three children in the inflated XML: a background, a first
 * progress and a second progress view. Image markers for danmu points are added to it at run time.
 * Each width is the value's fraction of maxProgress times the bar's measured width, so nothing
 * changes until setMax has given a positive maximum and the view has been measured. Markers are
 * added once through setProgresses and stay until clearDanmuPoints resets them.
 */
package com.evmeto.sdk.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evmeto.sdk.player.R;

import java.util.ArrayList;
import java.util.List;

public class ProgressView extends RelativeLayout{
    private View secondProgressView,firstProgressView,bgProgressView;
    private LayoutParams firstParams,secondParams;
    private int measuredWidth;
    private int maxProgress=0;
    private Context context;

    public ProgressView(Context context) {
        super(context);
        this.context = context;
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The children are looked up only after inflation, so the setters that size or colour the bars
     * need this view to come from XML that contains these ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findProgressViews();
    }

    private void findProgressViews() {
        secondProgressView = findViewById(R.id.second_progress);
        firstProgressView = findViewById(R.id.first_progress);
        bgProgressView = findViewById(R.id.bg_progress);
    }

    public void setProgresses(int currentMills,int secondMills){
        updateFirstProgress(currentMills);
        addDanmuPoints(secondMills);
    }

    public void setColors(int firstColor,int secondColor,int bgColor){
        firstProgressView.setBackgroundColor(firstColor);
        secondProgressView.setBackgroundColor(secondColor);
        bgProgressView.setBackgroundColor(bgColor);
    }

    public void setProgress(int currentMills){
        updateFirstProgress(currentMills);
    }

    private void updateFirstProgress(int currentMills){
        measuredWidth = getMeasuredWidth();
        if (maxProgress>0 && measuredWidth>0){
            // For example, 25000 of a 100000 maximum on an 800 px bar gives 200 px. The following
            // lines keep the result between 0 and the bar width.
            int width = (int) ((currentMills*1.0/maxProgress)*measuredWidth);
            if (width>measuredWidth){
                width = measuredWidth;
            }else if (width<0){
                width=0;
            }
            // Each call replaces the old layout params with a fresh object that is 3 dp tall and
            // vertically centred.
            firstParams = new LayoutParams(width,dpToPx(context,3));
            firstParams.addRule(CENTER_VERTICAL);
            firstProgressView.setLayoutParams(firstParams);
        }
    }

/**
 * Sized the same way as the first progress, from secondMills over maxProgress.
 */
public void setSecondaryProgress(int secondMills) {
    measuredWidth = getMeasuredWidth();
    if (maxProgress > 0 && measuredWidth > 0) {
        int width = (int) ((secondMills * 1.0 / maxProgress) * measuredWidth);
        secondParams = new LayoutParams(width, dpToPx(context, 3));
        secondParams.addRule(CENTER_VERTICAL);
        secondProgressView.setLayoutParams(secondParams);
    }
}


    /**
     * Must use the same unit as the values passed to setProgress and setSecondaryProgress.
     */
    public void setMax(int maxMins){
        maxProgress = maxMins;
    }

    public int dpToPx(Context context, float dp) {
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        return value;
    }
    private List<Integer> danmuPoints = new ArrayList<>();

    /**
     * Keeps the caller's list itself, so clearDanmuPoints later empties that same list object. A
     * null argument keeps the current data.
     */
    public void setDanmuPointData(List<Integer> danmuPoints){
        if (danmuPoints!=null){
            this.danmuPoints = danmuPoints;
        }
    }

    private List<ImageView> pointViews = new ArrayList<>();
    private boolean pointsAdded = false;
    private void addDanmuPoints(int secondMills) {
        // pointsAdded makes the markers get added only once. A bar with zero measured width
        // returns before that flag is set, so a later call tries again.
        if(!pointsAdded && danmuPoints!=null && !danmuPoints.isEmpty() && secondMills>0){
            measuredWidth = getMeasuredWidth();
            if (measuredWidth==0){
                return;
            }
            for (Integer danmuPoint:danmuPoints){
                // only points after the third second and within the given range are shown
                if(danmuPoint==null || danmuPoint>secondMills||danmuPoint<=3){
                    continue;
                }
                ImageView pointView = new ImageView(context);
                pointView.setImageResource(R.drawable.icon_danma_point);
                LayoutParams pParams = new LayoutParams(LayoutParams
                        .WRAP_CONTENT, dpToPx(context, 12));
                // The left margin places each marker in proportion: point 150 in a span of 600 on
                // an 800 px bar sits 200 px from the left.
                pParams.setMargins((int)((danmuPoint*1.0/secondMills)*measuredWidth),0,0,0);
                pParams.addRule(CENTER_VERTICAL);
                pointView.setLayoutParams(pParams);
                pointViews.add(pointView);
                addView(pointView);
            }
            pointsAdded =true;
        }
    }

    /**
     * Removes the markers and the point data, so setProgresses can add markers again once new data
     * has been set.
     */
    public void clearDanmuPoints() {
        pointsAdded =false;
        if(pointViews!=null && !pointViews.isEmpty()){
            for (int i=0;i<pointViews.size();i++){
                removeView(pointViews.get(i));
            }
        }
        pointViews.clear();
        danmuPoints.clear();
    }
}
