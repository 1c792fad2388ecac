/*
 * Draws a volume meter as a stack of white slanted bars. setVoiceSize stores the level and
 * invalidates the view. onDraw then paints bars from that level down to 0, each bar higher on the
 * view.
 */
package com.elrinex.postoperative.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class VoiceSize extends View {

	private final Paint mPaint = new Paint();
	private int mCurrentSize = 0;

	public VoiceSize(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Level 0 still draws one bar. A negative size draws none.
		for (int i = mCurrentSize; i >= 0; i--) {
			drawBar(canvas, i);
		}
	}

	/**
	 * 
	 * @param size
	 */
	public void setVoiceSize(int size) {
		this.mCurrentSize = size;
		invalidate();
	}

	/**
	 * 
	 * @param canvas
	 * @param level
	 */
	private void drawBar(Canvas canvas, int level) {
		// getHeight()*2/3 uses integer division before the float divide by 9. For example, a
		// height of 270 gives 180/9 = 20 per bar.
		float everyHeight = getHeight() * 2 / 3 / 9f;
		float left = getWidth() / 4f;
		// right,
		float topRight = (float) (left + (1f + (level / 2f) + level) * everyHeight / Math.tan(Math.toRadians(65)));
		float bottomRight = (float) (left + ((level / 2f) + level) * everyHeight / Math.tan(Math.toRadians(65)));
		// bottom
		float bottom = getHeight() - (left + (level / 2f + level) * everyHeight);
		Path p = new Path();
		p.moveTo(0, bottom);
		p.lineTo(0, bottom - everyHeight);
		p.lineTo(topRight, bottom - everyHeight);
		p.lineTo(bottomRight, bottom);
		p.close();

		canvas.drawPath(p, mPaint);

	}
}
