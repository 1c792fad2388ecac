/*
 * Draws a filled rounded rectangle that fills its bounds. The corner radius follows the bounds'
 * height.
 */
package com.elrinex.postoperative.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 实心圆角矩形，color为ARGB颜色值
 */
public class RoundRectDrawable extends Drawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundRectDrawable(int color) {
		mPaint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas) {
		RectF r = new RectF(getBounds());
		// The radius comes from the height alone. For example, a rectangle 40 px tall gets 10 px
		// corners, whatever its width.
		float radius = r.height() / 4f;
		canvas.drawRoundRect(r, radius, radius, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		// Redraws so the new alpha shows at once.
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Anti-aliased corners and a colour alpha can leave pixels partly transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
