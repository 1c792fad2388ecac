/*
 * A vertical frame for charts: subclasses fill chartView and bottomView. ChartBottomView builds
 * one equal-width ItemView per colour/label pair, each tagged with a ViewHolder carrying its
 * index. A click flips the holder's status, redraws the item grey or in colour, and passes the
 * item to the BottomViewChangeListener, which reads the holder to know which series to toggle.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.utils.DisplayUtil;

/**
 * Vertical frame of a chart: subclasses put the chart in chartView and its legend in bottomView
 * and add both.
 */
public class ChartView extends LinearLayout {
	protected View chartView;
	protected ChartBottomView bottomView;

	/** Systolic, diastolic, pulse. */
	public enum TYPE {
		SSY, SZY, BEAT
	}

	public interface BottomViewChangeListener {
		void change(View itemView);
	}

	public ChartView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public static int getTextWidth(Paint paint, String text) {
		// Rounding up keeps a fractional width such as 23.2 px from being cut to 23 px.
		return (int) Math.ceil(paint.measureText(text));
	}

	/**
	 * Legend in one row, an item per colour/label pair. A click toggles the item; its tag is a
	 * ViewHolder whose status is true while the series is hidden.
	 */
	public static class ChartBottomView extends LinearLayout implements View.OnClickListener {
		private BottomViewChangeListener mListener;

		public ChartBottomView(Context context, int[] colorRes, int[] labelRes) {
			super(context);
			setOrientation(HORIZONTAL);
			// The item count follows colorRes, so labelRes must be at least as long.
			for (int i = 0; i < colorRes.length; i++) {
				ItemView item = new ItemView(context,
						PostoperativeApplication.getColorRes(colorRes[i]),
						PostoperativeApplication.getStringRes(labelRes[i]));
				ViewHolder holder = new ViewHolder();
				holder.id = i;
				item.setTag(holder);
				item.setOnClickListener(this);
				// Width 0 with weight 1 splits the row evenly, so three items each get a third.
				addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
		}

		public void setBottomViewChangeListener(BottomViewChangeListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			// The status flips before the listener runs, so the listener sees the new state.
			holder.status = !holder.status;
			v.invalidate();
			if (mListener != null) {
				mListener.change(v);
			}
		}

		public static class ViewHolder {
			public int id;
			public boolean status;
		}

		// 色块加文字，隐藏时变灰
		private static class ItemView extends View {
			private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			private final int mColor;
			private final String mLabel;

			ItemView(Context context, int color, String label) {
				super(context);
				mColor = color;
				mLabel = label;
			}

			@Override
			protected void onDraw(Canvas canvas) {
				boolean hidden = ((ViewHolder) getTag()).status;
				float h = getHeight();
				// Text is 60% of the item height but at most 14sp, and the colour square's side
				// equals the text size.
				mPaint.setTextSize(Math.min(h * 0.6f, DisplayUtil.sp2px(getContext(), 14)));
				float box = mPaint.getTextSize();
				float gap = box / 2;
				// This centres the square, the half-square gap and the label as one group; for
				// example, width 200, box 20, gap 10 and label 50 give left 60.
				float left = (getWidth() - box - gap - mPaint.measureText(mLabel)) / 2;
				mPaint.setColor(hidden ? PostoperativeApplication.getColorRes(R.color.google_gray) : mColor);
				canvas.drawRect(left, (h - box) / 2, left + box, (h + box) / 2, mPaint);
				mPaint.setColor(PostoperativeApplication.getColorRes(hidden ? R.color.google_gray : R.color.google_black));
				canvas.drawText(mLabel, left + box + gap, DisplayUtil.getTextHeight(mPaint, h), mPaint);
			}
		}
	}
}
