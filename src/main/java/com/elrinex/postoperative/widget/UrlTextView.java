/*
 * A TextView that calls a listener on each touch release unless the text was flagged as a link
 * during that gesture.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class UrlTextView extends TextView {
	private UrlTouchListener mListener;
	private boolean mIsUrl = false; 
	public UrlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean handled = super.onTouchEvent(e);
		// super handles the event first. Calling setIsUrl(true) before the release suppresses the
		// callback, and any later non-release event, such as the next ACTION_DOWN, clears the
		// flag.
		if (e.getAction() == MotionEvent.ACTION_UP && !mIsUrl && mListener != null) {		
			mListener.onTouch(this);
		} else if (e.getAction() != MotionEvent.ACTION_UP ) {
			mIsUrl = false;
		}
		return handled;
	}
	
	public interface UrlTouchListener {
		public void onTouch(TextView view);
	}

	public void setListener(UrlTouchListener mListener) {
		this.mListener = mListener;
	}

	public void setIsUrl(boolean mIsUrl) {
		this.mIsUrl = mIsUrl;
	}
	
	
}
