// Stands in for cn.aigestudio.wheelpicker:WheelPicker 1.0.3 (not served by Maven Central): the
// wheel drawn as rows, the current one in its own colour between the bounds of rectCurItem.
package com.aigestudio.wheelpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;

/**
 * Rows are drawn flat, one item height apart around the centre plus unitDeltaTotal, where the
 * library's curved picker tilts them around a wheel.
 */
public class WheelCurvedPicker extends AbstractWheelPicker implements Runnable {
    protected final Rect rectCurItem = new Rect();
    protected final Handler mHandler = new Handler();
    protected int unitDeltaTotal;

    public WheelCurvedPicker(Context context) {
        super(context);
    }

    @Override
    public void run() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        int centerY = getHeight() / 2;
        rectCurItem.set(0, centerY - h / 2, getWidth(), centerY + h / 2);
        for (int i = 0; i < data.size(); i++) {
            int y = centerY + (i - itemIndex) * h + unitDeltaTotal;
            if (y < -h || y > getHeight() + h) {
                continue;
            }
            paint.setColor(i == itemIndex ? curTextColor : textColor);
            canvas.drawText(data.get(i), getWidth() / 2f, y + textSize / 2f, paint);
        }
        drawForeground(canvas);
    }

    protected void drawForeground(Canvas canvas) {
    }
}
