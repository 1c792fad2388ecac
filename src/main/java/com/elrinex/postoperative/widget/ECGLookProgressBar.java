/*
 * Acts as a scrubber over an ECG result file: its progress is the start of a window MAX_SCREEN
 * positions wide, and every change, whether dragged by the user or set through waveChange or
 * diseaseChange, is pushed to the registered position listeners.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.elrinex.postoperative.api.ECGResultFile;
import com.elrinex.postoperative.api.PosListener;
import com.elrinex.postoperative.api.WaveChangeListener;
import com.elrinex.postoperative.fragment.ECGProgramFragment;

import java.util.ArrayList;
import java.util.List;

public class ECGLookProgressBar extends SeekBar implements
		SeekBar.OnSeekBarChangeListener, WaveChangeListener, ECGProgramFragment.DiseaseChange {

	private ECGResultFile mFile;
	private List<PosListener> mListeners = new ArrayList<PosListener>();
	private int mCurrentProgress = 0;
	public static final int MAX_SCREEN = 750;

	public ECGLookProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Listeners that are not PlayBackWaveView run first and get the position from
		// getHrPosition; PlayBackWaveView instances run afterwards and always get 0 for it.
		for (PosListener listener : mListeners) {
			if (!(listener instanceof PlayBackWaveView)) {
				int hrPos = mFile.getHrPosition(progress);
				listener.posChange(progress, mFile, MAX_SCREEN, hrPos);
			}
		}
		for (PosListener listener : mListeners) {
			if (listener instanceof PlayBackWaveView) {
				listener.posChange(progress, mFile, MAX_SCREEN, 0);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public ECGResultFile getFile() {
		return mFile;
	}

	public void setFile(ECGResultFile mFile) {
		this.mFile = mFile;
		int length = (int) mFile.Length();
		// Max is the file length minus one window, so the last window ends at the file end; a
		// length of 3000 gives a max of 2250.
		this.setMax(length - MAX_SCREEN);
		this.setProgress(0);
	}

	public void addPosListener(PosListener listener) {
		mListeners.add(listener);
		// The new listener is synced at once with position 0 and the current mFile, which is null
		// if setFile has not run yet.
		listener.posChange(0, mFile, MAX_SCREEN, 0);
	}

	@Override
	public void waveChange(int pos) {
		this.setProgress(pos);
	}

	@Override
	public void diseaseChange(int pos) {// 修改波的位置
		this.setProgress(pos);
	}
}
