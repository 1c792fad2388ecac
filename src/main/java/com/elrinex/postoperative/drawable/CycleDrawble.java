/*
 * Draws a circle centred in its bounds, filled by default or as a ring when a stroke width is
 * given. All drawing goes through one anti-aliased paint.
 */
package com.elrinex.postoperative.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 适配边界的圆：实心圆，或指定宽度的圆环。color为ARGB颜色值
 */
public class CycleDrawble extends Drawable {

	/**
	 * Alpha and colour-filter changes go into this paint and take effect on the next draw.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CycleDrawble(int color) {
		mPaint.setColor(color);
	}

	public CycleDrawble(int color, int strokeWidth) {
		this(color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(strokeWidth);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// 圆环的线宽向内收，不被边界裁掉
		float r = (Math.min(b.width(), b.height()) - mPaint.getStrokeWidth()) / 2f;
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the colour's alpha and the anti-aliased edges leave some
		// pixels partly transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
