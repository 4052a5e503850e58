/*
 * Draws one white stroked ring, centred horizontally in the view, with its radius, stroke width
 * and vertical centre taken from dimension resources. Every constructor runs initPaint(), so
 * onDraw always has a ready paint and sizes.
 */
package com.evmeto.lib.libpullupanddown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    /**
     * Built once in initPaint() and reused by every draw; nothing changes it afterwards.
     */
    Paint paint;
    private Context context;
    private int radius;
    private int centerY;

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public CircleView(Context context) {
        super(context);
        initPaint();
    }


    /**
     * 画笔初始化函数
     */
    private void initPaint() {
        paint = new Paint();
        //paint的颜色
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        //画笔是否填充
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.circle_width));
        //是否抗锯齿
        paint.setAntiAlias(true);

        // Radius and centre height are fixed pixel values, so the ring does not scale with the
        // view's width or height.
        radius = getResources().getDimensionPixelSize(R.dimen.circle_radius);
        centerY = getResources().getDimensionPixelSize(R.dimen.circle_center_y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 重写onDraw函数
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //设置画圆（原点的横坐标，原点的纵坐标，半径，画笔）
        canvas.drawCircle(getWidth() / 2, centerY, radius, paint);
    }
}
