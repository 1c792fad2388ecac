/*
 * Callback pair that reports a wave rectangle entering or leaving the screen.
 */
package com.elrinex.postoperative.api;

public interface WaveRectChangeListener {
	
	public void screenIn();
	public void screenOut();

}
