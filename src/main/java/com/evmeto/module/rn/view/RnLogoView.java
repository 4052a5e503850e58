/*
 * Text view drawn as a circle: it clips the canvas to an oval that fills its layout size, strokes
 * a border circle and then draws the text on top.
 */
package com.evmeto.module.rn.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.module.debug.R;

public class RnLogoView extends AppCompatTextView {

    public RnLogoView(Context context) {
        super(context);
    }

    public RnLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        Path path = new Path();
        // Sizes come from the layout params, not the measured size, so the view needs an explicit
        // pixel width and height in its layout.
        RectF rectF = new RectF(0, 0, layoutParams.width, layoutParams.height);
        path.addOval(rectF, Path.Direction.CCW);
        canvas.clipPath(path);

        Paint circleBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleBorderPaint.setColor(getContext().getResources().getColor(R.color.rn_debug_border));
        // The 3dp stroke is centred on the edge circle, so its outer half falls outside the clip
        // and about 1.5dp shows. Example: a width of 40px gives centre (20, 20) and radius 20.
        circleBorderPaint.setStrokeWidth(DYDensityUtils.dip2px(3.0F));
        circleBorderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(layoutParams.width / 2, layoutParams.height / 2, layoutParams.width / 2, circleBorderPaint);

        super.onDraw(canvas);
    }
}
