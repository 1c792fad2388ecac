/*
 * Callback for a wave type change, with access to its ECGResultFile.
 */
package com.elrinex.postoperative.api;

public interface WaveChangeListener {
	
	public void waveChange(int mType);
	public ECGResultFile getFile();

}
