/*
 * Plays one audio file through MediaPlayer and reports to a listener. play prepares and starts the
 * player on the calling thread, then runs this object on a new thread that polls the player and
 * calls onProgress until playback ends, followed by onEnd. stop releases the player and clears the
 * field, which also ends the poll loop.
 */
package com.elrinex.postoperative.voice;

import android.media.MediaPlayer;

public class AudioPlayerManager implements Runnable {

	public interface VoicePlayListener {
		void onProgress();

		void onEnd();
	}

	private final VoicePlayListener mVoiceListener;
	private MediaPlayer mediaPlayer;

	public AudioPlayerManager(VoicePlayListener voicePlayListener) {
		this.mVoiceListener = voicePlayListener;
	}

	/**
	 * @param path
	 * @throws Exception
	 */
	private void createPlayer(String path) throws Exception {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(path);
		mediaPlayer.setLooping(false);
	}

	/**
	 * 
	 * @param path
	 */
	public void play(String path) {
		try {
			createPlayer(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The poll thread starts only after start() succeeds; if setup throws, the player is
			// released and onEnd is called at once.
			new Thread(this).start();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
			if (mVoiceListener != null) {
				mVoiceListener.onEnd();
			}
		}
	}

	@Override
	public void run() {
		try {
			// The loop ends when stop() clears the player, playback pauses or finishes, or the
			// position reaches the duration. Any exception from the player leaves through the
			// outer catch, and onEnd still runs.
			while (mediaPlayer != null && mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
				// onProgress fires before and after each 100 ms sleep, so about twice per 100 ms
				// of playback.
				try {
					if (mVoiceListener != null) {
						mVoiceListener.onProgress();
					}
					Thread.sleep(100);
					if (mVoiceListener != null) {
						mVoiceListener.onProgress();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mVoiceListener != null) {
			mVoiceListener.onEnd();
		}

	}

	/**
	 * Does nothing when no player exists. release() and clearing the field run even if stop()
	 * throws, as it can on a player that never started.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

}
