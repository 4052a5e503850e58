/*
 * Shows an inline drawable centred on the text line: getSize reserves the drawable's width and
 * reshapes the line metrics around it, and draw paints it at the middle of the line box. Both
 * methods read the drawable field, and when it is null draw paints nothing and getSize returns 0.
 */
package com.evmeto.comment.widget.spannable.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 显示表情
 *
 * @ClassName: EmotionSpan
 */
public class EmotionSpan extends DynamicDrawableSpan {

    /**
     * 内部容器 采取drawable的技术 实现内容的显示
     */
    private Drawable drawable;

    public EmotionSpan(Context mContext, String emotionText) {
        this(mContext, emotionText, ALIGN_BASELINE);
    }

    public EmotionSpan(Context context, String emotionText, int verticalAlmnt) {
        // Only the alignment is kept, by the superclass.
        super(verticalAlmnt);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        if (null != drawable) {
            Drawable b = getDrawable();
            canvas.save();
            int transY = 0;
            // Centres the drawable in the line box: with top 0, bottom 60 and a drawable bottom of
            // 40, transY = (60 - 40) / 2 + 0 = 10.
            transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        int width = 0;
        if (null != drawable) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fmHeight = fmPaint.descent - fmPaint.ascent;
                int drHeight = rect.bottom - rect.top;
                // Makes the line exactly as tall as the drawable, centred on the text: a font
                // height of 40 and a drawable height of 60 give ascent -50 and descent 10.
                fm.ascent = -(fmHeight / 2 + drHeight / 2);
                fm.top = fm.ascent;
                fm.bottom = drHeight / 2 - fmHeight / 2;
                fm.descent = fm.bottom;
            }
            // Uses rect.right as the width, which equals the drawable's width when its bounds
            // start at 0.
            width = rect.right;
        }
        return width;
    }

}
