/*
 * A vertical strip of the 26 letters A to Z in equal rows. Every touch event maps its y to a row.
 * The letter stays highlighted while the finger is down and clears on up or cancel. Each event is
 * reported to the listener together with that letter.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.utils.DisplayUtil;

/**
 * Vertical A-Z index. Down, move and up report the letter under the finger.
 */
public class IndexSlideBar extends View {
	private static final int COUNT = 26;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchLetterChangeListenner mListener;
	private int mChoose = -1;

	public interface OnTouchLetterChangeListenner {
		void onTouchLetterChange(MotionEvent event, String letter);
	}

	public IndexSlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float each = getHeight() / (float) COUNT;
		mPaint.setTextSize(Math.min(each * 0.8f, DisplayUtil.sp2px(getContext(), 14)));
		for (int i = 0; i < COUNT; i++) {
			mPaint.setColor(PostoperativeApplication.getColorRes(i == mChoose ? R.color.main_interface_color
					: R.color.google_black));
			canvas.drawText(String.valueOf((char) ('A' + i)), getWidth() / 2f,
					i * each + DisplayUtil.getTextHeight(mPaint, each), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each row is height/26 tall, so with height 520 a touch at y 95 gives index 4, which is
		// E.
		int index = (int) (event.getY() * COUNT / getHeight());
		// Clamping keeps a touch dragged above or below the bar on A or Z.
		index = Math.max(0, Math.min(COUNT - 1, index));
		int action = event.getAction();
		mChoose = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? -1 : index;
		invalidate();
		if (mListener != null) {
			mListener.onTouchLetterChange(event, String.valueOf((char) ('A' + index)));
		}
		// Consuming every event, including down, keeps the rest of the gesture coming to this
		// view.
		return true;
	}
}
