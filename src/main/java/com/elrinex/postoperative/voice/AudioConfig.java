/*
 * Constants for recording from the microphone at 8000 Hz with 16-bit PCM samples, plus separate
 * channel values for recording and for playback.
 */
package com.elrinex.postoperative.voice;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class AudioConfig {
	/**
	 * 录音的audiosource
	 */
	public static final int AUDIO_RESOURCE = MediaRecorder.AudioSource.MIC;

	/**
	 * 录音采样率
	 */
	public static final int SAMPLERATE = 8000;

	/**
	 * 录音通道
	 */
	public static final int RECORDER_CHANNEL_CONFIG = 1;

	/**
	 * 播放的录音通道
	 */
	public static final int PLAYER_CHANNEL_CONFIG = 2;

	/**
	 * 录音码率
	 */
	public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

}
