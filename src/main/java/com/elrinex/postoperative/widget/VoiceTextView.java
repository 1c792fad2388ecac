/*
 * A press-and-hold voice button. A GestureDetector marks the press and reports longPress; moving
 * the finger 40 px or more above the view's top switches to cancel, and moving back restores the
 * press. Release reports a result code, and onTouchEvent returns true so the view receives every
 * event of the gesture.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

public class VoiceTextView extends TextView {
	public static final int NORMAL = 0;
	public static final int PRESS = 1;
	public static final int CANCEL = 2;
	private int mStatus = NORMAL;
	private VoiceTextListener mVoiceTextListener;

	public VoiceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mListener is a field initializer, so it is already set when the constructor body builds
		// the detector.
		mDetector = new GestureDetector(context, mListener);
	}

	private GestureDetector mDetector;
	private final GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {

		public void onShowPress(MotionEvent e) {
			mStatus = PRESS;
			if (mVoiceTextListener != null) {
				mVoiceTextListener.longPress();
			}
		}

	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("voice", "action" + event.getAction());
		mDetector.onTouchEvent(event);
		rect(event);
		return true; //默认交给自己处理
	}
	
	public void setmVoiceTextListener(VoiceTextListener mVoiceTextListener) {
		this.mVoiceTextListener = mVoiceTextListener;
	}



	public interface VoiceTextListener {
		public void onComplete(int status);
		public void longPress();
		public void statusCancel();
		public void statusSuccess();
	}

	public void rect(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// getY is relative to the view, so -40 means 40 px above its top edge. At exactly -40
			// both checks pass in one event, firing statusCancel and then statusSuccess and ending
			// in PRESS.
			if (mStatus == PRESS && event.getY() <= -40) {
				mStatus = CANCEL;
				if (mVoiceTextListener != null) {
					mVoiceTextListener.statusCancel();
				}
			}
			if (mStatus == CANCEL && event.getY() >= -40) {
				mStatus = PRESS;
				if (mVoiceTextListener != null) {
					mVoiceTextListener.statusSuccess();
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Reports 0 only when released in PRESS. Release without a long press, or while
			// cancelled, or a gesture taken by a parent (ACTION_CANCEL), reports 1.
			int result = mStatus != PRESS || event.getAction() == MotionEvent.ACTION_CANCEL ? 1 : 0	;
			mStatus = NORMAL;
			if (mVoiceTextListener != null) {
				mVoiceTextListener.onComplete(result);
			}
		}
	}
}
