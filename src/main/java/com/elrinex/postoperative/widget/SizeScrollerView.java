package com.elrinex.postoperative.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its size changes to a listener.
 */
public class SizeScrollerView extends ScrollView {
	private SizeChangeListener mListener;

	public interface SizeChangeListener {
		void onSizeChange(int w, int h, int oldw, int oldh);
	}

	public SizeScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(SizeChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onSizeChange(w, h, oldw, oldh);
		}
	}
}
