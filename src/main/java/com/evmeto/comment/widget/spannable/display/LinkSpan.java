/*
 * Renders a link title into a bitmap and shows that bitmap as a span. The bitmap holds a link icon
 * followed by the title in the link colour, cut to ten characters, and wraps the text over several
 * lines when it is wider than the screen. The constructor calls updateDrawable, which calls
 * renderBitmap and wraps the result in a BitmapDrawable sized to the bitmap. renderBitmap sets
 * measuredTextWidth before calling splitLines, which reads it, so that order must stay.
 */
package com.evmeto.comment.widget.spannable.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.evmeto.comment.R;
import com.evmeto.ybutil.YbScreenUtil;

/**
 * 显示超链接
 *
 * @ClassName: LinkSpan
 */
public class LinkSpan extends DynamicDrawableSpan {

    /**
     * 内部容器 采取drawable的技术 实现内容的显示
     */
    private Drawable drawable;

    private Context context;
    private float textWidth;
    private float measuredTextWidth;


    /**
     * The context must be set before updateDrawable, because renderBitmap reads colours and the
     * icon from its resources.
     */
    public LinkSpan(Context context, String linkText, int textSize) {
        this.context = context;
        updateDrawable(linkText, textSize);
    }

    /**
     * 更新显示内容
     */
    public void updateDrawable(String linkText, int textSize) {
        Bitmap b = renderBitmap(linkText, textSize);
        if (context != null) {
            drawable = new BitmapDrawable(context.getResources(), b);
        } else {
            drawable = new BitmapDrawable(b);
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Negative intrinsic sizes are clamped to 0, so the bounds are never negative.
        drawable.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height
                : 0);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * 生成bitmap对象
     */
    public Bitmap renderBitmap(String linkText, int textSize) {
        Bitmap bitmap = null;

        if (TextUtils.isEmpty(linkText)) {
            // Empty text gives a null bitmap, which updateDrawable still wraps.
            return null;
        }

        String rawText;
        // Titles longer than ten characters are cut: "abcdefghijkl" becomes "abcdefghij..".
        if (linkText.length() > 10) {
            rawText = linkText.substring(0, 10) + "..";
        } else {
            rawText = linkText;
        }

        Paint p = new Paint();
        // textSize is taken as dp: 17 at density 2 gives 34 px.
        p.setTextSize(scaleToPixels(textSize));
        p.setColor(context.getResources().getColor(R.color.orange_video_link));
        p.setFakeBoldText(false);
        p.setTextSkewX(0);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = p.getFontMetrics();

        Bitmap bitmapFirst = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.content_video_hyperlink)).getBitmap();
        // Stored in a field because splitLines compares this width with the screen width.
        measuredTextWidth = measureTextWidth(p, rawText);
        String[] texts = splitLines(rawText, p, YbScreenUtil.getScreenWidth());
        // One line is as wide as its measured text, while wrapped text takes the full screen
        // width. The icon's width is then added, so the text can start after the icon.
        textWidth = texts.length < 2 ? measuredTextWidth : YbScreenUtil.getScreenWidth();
        textWidth += bitmapFirst.getWidth();
        // The height is 24dp for one line, e.g. 48 px at density 2, plus one line step for each later line.
        bitmap = Bitmap.createBitmap((int) (textWidth), (int) (24 * YbScreenUtil.getDensity()
                + (texts.length - 1) * ((fm.descent - fm.ascent) + fm.leading)), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bitmapFirst, 0, 10, p);     //首行加上icon
        // The first baseline sits one text height down, less 1 dp.
        float baseline = (fm.descent - fm.ascent) - 1 * YbScreenUtil.getDensity();

        float startx = bitmapFirst.getWidth();
        for (int i = 0, len = texts.length; i < len; i++) {
            canvas.drawText(texts[i], startx, baseline, p);
            baseline += ((fm.descent - fm.ascent) + fm.leading);
        }

        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * 折行，返回各行文本
     */
    private String[] splitLines(String text, Paint paint, float maxWidth) {

        String[] _text_;
        int end;
        int start;

        end = 1;
        start = 0;
        int len = text.length();
        if (measuredTextWidth <= maxWidth) {
            _text_ = new String[1];
            _text_[0] = text.substring(start, len);
        } else {
            int lines = (int) Math.ceil(measuredTextWidth / maxWidth);
            _text_ = new String[lines];
            int lineNum = 0;
            while (end <= len) {
                // Line width is estimated at 17 dp per character rather than measured. At density
                // 2 each character counts as 34 px, so with maxWidth 1080 a line ends after 31
                // characters (32 × 34 = 1088 > 1080), and the next line starts at the character
                // that overflowed.
                if (YbScreenUtil.dp2px(Float.valueOf(17 * (end - start))) > maxWidth) {
                    _text_[lineNum] = (String) text.subSequence(start, end - 1);
                    lineNum++;
                    start = end - 1;
                } else if (++end == len) {
                    _text_[lineNum] = (String) text.subSequence(start, end);
                }
            }
        }
        return _text_;
    }

    private float scaleToPixels(int dp) {
        return dp * YbScreenUtil.getDensity();
    }

    public float measureTextWidth(Paint p, String msg) {
        float width = 0;
        width = p.measureText(msg);
        // Adds 30 px of padding to the measured width.
        return width + 30;
    }

    public float getTextHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public float getBaselineOffset(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.leading - fm.ascent;
    }
}
