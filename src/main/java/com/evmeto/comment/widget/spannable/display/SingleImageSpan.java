/*
 * Shows one bitmap, taken from a drawable resource or given directly, as a span sized to the
 * bitmap. getSize reserves the bitmap's width and resets the line metrics around it. draw shifts
 * the drawable so that its middle lines up with the middle of the text's ascent–descent band.
 */
package com.evmeto.comment.widget.spannable.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.evmeto.ybutil.YbScreenUtil;

/**
 * 显示图标
 * @ClassName: SingleImageSpan
 */
public class SingleImageSpan extends DynamicDrawableSpan{
	
	/**
	 * 内部容器
	 * 采取drawable的技术 实现内容的显示
	 */
	private Drawable drawable;
	private Context context;
	
	public SingleImageSpan(Context context, int drawableId) {
		this(context, drawableId, ALIGN_BASELINE);
	}
	
	public SingleImageSpan(Context context, Bitmap bitmap) {
		this(context, bitmap, ALIGN_BASELINE);
	}
	
	
	/**
	 * 设置图片
	 */
	public SingleImageSpan(Context context ,int drawableId ,int verticalAlmnt){
		super(verticalAlmnt);
		this.context = context;
		Bitmap drawableBitmap = null;
		BitmapFactory.Options ops = new BitmapFactory.Options(); 
		float density = YbScreenUtil.getDensity();
		ops.inSampleSize = 1; 
		if(density == 2.0){
			ops.inSampleSize = 2; 
		}
		try {
			// Fails if the resource is not a BitmapDrawable or cannot be found. The error is
			// printed and drawableBitmap stays null.
			drawableBitmap = ((BitmapDrawable)this.context.getResources().getDrawable(drawableId)).getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (null != this.context) {
			drawable = new BitmapDrawable(this.context.getResources() ,drawableBitmap);
		} else {
			drawable = new BitmapDrawable(drawableBitmap);
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Bounds equal the intrinsic size, with negative sizes clamped to 0.
		drawable.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
	}
	
	/**
	 * 设置图片
	 */
	public SingleImageSpan(Context context ,Bitmap drawableBitmap ,int verticalAlmnt){
		super(verticalAlmnt);
		this.context = context;
		BitmapFactory.Options ops = new BitmapFactory.Options(); 
		float density = YbScreenUtil.getDensity();
		ops.inSampleSize = 1; 
		if(density == 2.0){
			ops.inSampleSize = 2; 
		}
		
		if (null != this.context) {
			drawable = new BitmapDrawable(this.context.getResources() ,drawableBitmap);
		} else {
			drawable = new BitmapDrawable(drawableBitmap);
		}

		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
	}


	@Override
	public Drawable getDrawable() {
		return drawable;
	}
	
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		int factor = 1;
		int extraHeight = y;
		factor = 2;
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// centerY is twice the vertical middle of the glyph band, y + (ascent + descent) / 2. With
		// y 50, ascent -40 and descent 10, centerY = 70.
		int centerY = extraHeight * factor + fm.descent + fm.ascent;
		// Places the drawable's middle at centerY / 2: with the values above and a height of 30,
		// transY = 35 - 15 = 20.
		int transY = centerY / 2 - (b.getBounds().bottom ) / 2;
		canvas.save();
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			// Uses the font's top and bottom, not ascent and descent, and splits the font height
			// in thirds.
			int fmHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;

			// With a font height of 60 and a drawable height of 30: ascent = -(20 + 15) = -35 and
			// descent = 15 - 20 = -5.
			fm.ascent = -(fmHeight / 3 + drHeight / 2);
			fm.top = fm.ascent;
			fm.bottom = drHeight / 2 - fmHeight / 3;
			fm.descent = fm.bottom;
		}
		// rect.right is the width when the bounds start at 0.
		return rect.right;
	}


}
