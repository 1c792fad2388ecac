/*
 * Dialog shown while recording that draws a live volume meter. A Handler posts message 0 every 200
 * ms from construction onwards; each message reads the listener's level and passes it to
 * VoiceSize. onDismiss removes the pending message, which ends the loop. setStatus switches the
 * labels between the recording state and the cancel state.
 */
package com.elrinex.postoperative.voice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.fragment.QuestionFragment;

public class VoiceDialog extends Dialog implements DialogInterface.OnDismissListener {

	/**
	 * 每200ms刷新一次音量
	 */
	private final Handler mHandler = new Handler() {

		// Each message schedules the next one, so the loop continues until onDismiss removes it.
		// mListener must be non-null here. The no-argument Handler binds to the looper of the
		// thread that built the dialog.
		@Override
		public void handleMessage(Message msg) {
			mVoiceSize.setVoiceSize(mListener.getLevel());
			sendEmptyMessageDelayed(0, 200);
		};
	};

	private View mVoicePress;

	private TextView mVoiceInfo;

	private ImageView mVoiceCancel;

	private VoiceSize mVoiceSize;
	private QuestionFragment.QuestionVoiceListener mListener;

	/**
	 * @param context
	 * @param mListener
	 */
	public VoiceDialog(Context context, QuestionFragment.QuestionVoiceListener mListener) {
		super(context, R.style.custom_dialog_style);
		this.mListener = mListener;
		init();
	}

	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.voice_dialog, null);
		// init view
		mVoicePress = v.findViewById(R.id.voice_press);
		mVoiceInfo = (TextView) v.findViewById(R.id.voice_dialog_info);
		mVoiceCancel = (ImageView) v.findViewById(R.id.voice_cancel);
		mVoiceSize = (VoiceSize) v.findViewById(R.id.voice_size);
		// The content is square at half the screen width. For example, a 1080 px screen gives a
		// 540 x 540 dialog.
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
		params.width = (int) (PostoperativeApplication.getScreenWidth() / 2f);
		params.height = params.width;
		setContentView(v, params);
		setOnDismissListener(this);
		// Polling starts in the constructor rather than in show(). After a dismiss it never
		// restarts, because init runs only once.
		mHandler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * @param status
	 */
	public void setStatus(int status) {
		// Only 1 selects the recording view. Any other value shows the cancel icon, the cancel
		// text and a red background.
		if (status == 1) {
			mVoicePress.setVisibility(View.VISIBLE);
			mVoiceCancel.setVisibility(View.GONE);
			mVoiceInfo.setText(R.string.s_finger_move_up_cancel_send);
			mVoiceInfo.setBackgroundColor(0);
		} else {
			mVoicePress.setVisibility(View.GONE);
			mVoiceCancel.setVisibility(View.VISIBLE);
			mVoiceInfo.setText(R.string.s_finger_cancel_send);
			mVoiceInfo.setBackgroundColor(PostoperativeApplication.getColorRes(R.color.google_red));
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Removing message 0 breaks the self-rescheduling chain from handleMessage.
		mHandler.removeMessages(0);
	}
}
