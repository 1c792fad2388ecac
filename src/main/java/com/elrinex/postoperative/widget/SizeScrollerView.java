/*
 * A ScrollView that passes each size change to one SizeChangeListener, deferred by a post until
 * after the current layout pass.
 */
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
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 在布局过程之后通知：监听者会移动兄弟view，布局中移动会打乱父布局的遍历
		post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the post runs, so a listener set after the change but
				// before the post runs still gets called.
				if (mListener != null) {
					mListener.onSizeChange(w, h, oldw, oldh);
				}
			}
		});
	}
}
