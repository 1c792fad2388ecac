/*
 * Draws a heart-rate line across the whole record. Each beat's x is its peak position scaled by
 * the file length, and its y is its hr placed between the lowest and highest nonzero rates.
 * posChange stores the position, the window and the current beat index, then redraws; a shaded
 * band marks the window and a red dot marks the current beat. The record comes from setFile or
 * from a non-null file in posChange, and nothing is drawn until one is set.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.api.ECGResultFile;
import com.elrinex.postoperative.api.PosListener;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.ecg.ECGStroageResult;
import com.elrinex.postoperative.utils.DisplayUtil;

/**
 * Heart-rate trend of the whole record (hr of each beat at its peak), with the window being
 * played and the current beat marked. Hidden in full screen.
 */
public class HeartChartView extends View implements PosListener {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ECGResultFile mFile;
	private int mPos;
	private int mWindow;
	private int mHrIndex;

	public HeartChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFile(ECGResultFile file) {
		mFile = file;
		invalidate();
	}

	public void setFullScreen(boolean fullScreen) {
		setVisibility(fullScreen ? View.GONE : View.VISIBLE);
	}

	@Override
	public void posChange(int pos, ECGResultFile file, int window, int hrIndex) {
		// A null file keeps the previous record, so a position update alone still redraws against
		// it.
		if (file != null) {
			mFile = file;
		}
		mPos = pos;
		mWindow = window;
		mHrIndex = hrIndex;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFile == null) {
			return;
		}
		ECGStroageResult[] beats = mFile.getLocal().getFile();
		float total = mFile.Length();
		if (beats.length == 0 || total <= 0) {
			return;
		}
		// hr 0 means no rate for that beat and is left out of the range and the line
		int min = Integer.MAX_VALUE, max = 0;
		for (ECGStroageResult beat : beats) {
			if (beat._hr > 0) {
				min = Math.min(min, beat._hr);
				max = Math.max(max, beat._hr);
			}
		}
		float w = getWidth(), h = getHeight();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(PostoperativeApplication.getColorRes(R.color.history_selector));
		mPaint.setAlpha(80);
		// The band is drawn before the max check, so it still shows when no beat has a rate.
		canvas.drawRect(mPos * w / total, 0, (mPos + mWindow) * w / total, h, mPaint);
		if (max == 0) {
			return;
		}
		float textSize = DisplayUtil.sp2px(getContext(), 10);
		float top = textSize, bottom = h - textSize / 2;
		// A floor of 1 avoids dividing by zero when every rated beat has the same hr; in that case
		// all points lie on the bottom line.
		float range = Math.max(max - min, 1);
		Path path = new Path();
		boolean first = true;
		for (ECGStroageResult beat : beats) {
			if (beat._hr > 0) {
				float x = beat._Peak * w / total;
				// Higher rates sit higher: with top 30, bottom 370, min 60 and max 120, a beat of
				// 90 lands at y 200.
				float y = bottom - (beat._hr - min) * (bottom - top) / range;
				if (first) {
					path.moveTo(x, y);
					first = false;
				} else {
					path.lineTo(x, y);
				}
			}
		}
		mPaint.setAlpha(255);
		mPaint.setColor(PostoperativeApplication.getColorRes(R.color.history_details_heart));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		canvas.drawPath(path, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(textSize);
		canvas.drawText(max + " bpm", 2, textSize, mPaint);
		canvas.drawText(min + " bpm", 2, h - 2, mPaint);
		// The dot is skipped when the index is past the last beat or when that beat has no rate.
		if (mHrIndex < beats.length && beats[mHrIndex]._hr > 0) {
			ECGStroageResult beat = beats[mHrIndex];
			mPaint.setColor(PostoperativeApplication.getColorRes(R.color.google_red));
			canvas.drawCircle(beat._Peak * w / total,
					bottom - (beat._hr - min) * (bottom - top) / range, textSize / 3, mPaint);
		}
	}
}
