package com.elrinex.postoperative.voice;

import android.media.MediaRecorder;

import com.elrinex.postoperative.api.DelayPerformMethod;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.utils.FileUtils;
import com.elrinex.postoperative.utils.MathUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records AMR-NB audio from the microphone into a per-user file named by the start time.
 */
public class AudioRecordManager {

	private static final String TAG = AudioRecordManager.class.getSimpleName();
	private final User mUser = UserManager.getUserManager().getDefaultUser();
	private MediaRecorder mediaRecorder;

	private String mPath;

	public AudioRecordManager() {
	}

	/**
	 * @param startTime
	 */
	private void createFile(long startTime) {
		// A recorder left from an earlier start is released before a new one takes the microphone.
		stop();
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// Path is VOICE_STORE_PATH/<user id>/<start time as yyyy_MM_dd_HH_mm_ss>, with no
		// extension; two recordings started in the same second share a path.
		mPath = FileUtils.VOICE_STORE_PATH + "/" + mUser.getId() + "/" + MathUtils.getStrTimeByLong(startTime, "yyyy_MM_dd_HH_mm_ss");
		File f = new File(mPath);
		FileUtils.checkFile(f);
		mediaRecorder.setOutputFile(mPath);
	}

	/**
	 * 开始录音
	 * 
	 * @throws VoicePermissionException
	 */
	public void startRecord(long startTime) throws VoicePermissionException {
		// Any failure, such as prepare() failing on an unwritable folder (which also clears the
		// path) or start() throwing when the microphone cannot be opened, becomes
		// VoicePermissionException.
		try {
			createFile(startTime);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			mPath = null;
			throw new VoicePermissionException();
		} catch (Throwable e) {
			throw new VoicePermissionException();
		}

	}

	/**
	 * 延时500ms后调用stop
	 */
	public void stopRecord() {
		// stop is looked up by name through DelayPerformMethod, so renaming stop() breaks this
		// call.
		DelayPerformMethod.getMethod().performMethodDelayTime(500, this, "stop");
	}

	public void stop() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
	}

	/**
	 * 获取声音分贝大小
	 * 
	 * @return
	 */
	public int getLevel() {
		if (mediaRecorder != null) {
			// Example: amplitude 32767 / 600 = 54, 20 * log10(54) ≈ 34, 34 / 4 = 8, capped to 6. A
			// quotient of 1 or less gives 0, so the result is always 0..6.
			int level = mediaRecorder.getMaxAmplitude() / 600;
			int dB = 0;
			if (level > 1) {
				dB = (int) (20 * Math.log10(level));
			}
			level = (dB / 4) < 6 ? (dB / 4) : 6;
			return level;
		} else {
			return 0;
		}

	}

	/**
	 * @return the mPath
	 */
	public String getPath() {
		return mPath;
	}
}
