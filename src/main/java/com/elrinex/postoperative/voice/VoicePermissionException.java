package com.elrinex.postoperative.voice;

/**
 * Thrown by startRecord for any failure. It extends Throwable, so catch (Exception) does not
 * catch it.
 */
public class VoicePermissionException extends Throwable {

	public VoicePermissionException() {
		super();
	}
}
