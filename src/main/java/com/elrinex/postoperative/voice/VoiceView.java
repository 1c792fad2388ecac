/*
 * Maps the voice status codes used by VoiceDisplayUtil to text and color on a status TextView.
 * setVoiceStatus stores the code and updates the label. setLength writes a seconds count into a
 * second TextView.
 */
package com.elrinex.postoperative.voice;

import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;

public class VoiceView {

	/**
	 * displayVoice and playVoice return these codes, and VoiceDownloadTask.mStatus holds them.
	 */
	public static final int PLAYING = 5;
	public static final int SUCCESS = 2;
	public static final int DOWNLOADING = 1;
	public static final int FAILED = 4;
	public static final int NORMAL = 0;
	/**
	 * Text color for the visible states DOWNLOADING, PLAYING and FAILED.
	 */
	private final int color;
	private final TextView mVoiceIntervalView;
	private final TextView mVoiceStatusView;
	/**
	 * 默认状态
	 */
	private int mDownloadStatus = NORMAL;

	public VoiceView(TextView mVoiceIntervalView, TextView mVoiceStatusView, int color) {
		this.mVoiceIntervalView = mVoiceIntervalView;
		this.mVoiceStatusView = mVoiceStatusView;
		this.color = color;
	}

	/**
	 * @param status
	 *            the mDownloadStatus to set
	 */
	public void setVoiceStatus(int status) {
		this.mDownloadStatus = status;
		// NORMAL and SUCCESS show the text in color 0, which is fully transparent. Unknown codes
		// only update the stored status.
		if (status == NORMAL) {
			// The text stays set and only turns transparent, so the view keeps the same laid-out
			// size across states.
			mVoiceStatusView.setText(R.string.s_voice_downloading);
			mVoiceStatusView.setTextColor(0);
		} else if (status == DOWNLOADING) {
			mVoiceStatusView.setText(R.string.s_voice_downloading);
			mVoiceStatusView.setTextColor(color);
		} else if (status == SUCCESS) {
			mVoiceStatusView.setText(R.string.s_voice_downloading);
			mVoiceStatusView.setTextColor(0);
		} else if (status == PLAYING) {
			mVoiceStatusView.setText(R.string.s_voice_playing);
			mVoiceStatusView.setTextColor(color);
		} else if (status == FAILED) {
			mVoiceStatusView.setText(R.string.s_voice_download_failed);
			mVoiceStatusView.setTextColor(color);
		}
	}

	/**
	 * @param length
	 *            语音秒数
	 */
	public void setLength(int length) {
		// length is in seconds. VoiceUtils.getVoiceLength derives it from a file size; for
		// example, 16667 bytes / 1666.6666 gives 10.
		mVoiceIntervalView.setText(PostoperativeApplication.getInstance().getStringRes(R.string.s_voice_second, length));
	}
}
