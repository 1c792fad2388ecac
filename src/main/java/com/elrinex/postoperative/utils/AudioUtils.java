/*
 * Plays the default notification sound once, loading it as a Ringtone with the application
 * instance as context.
 */
package com.elrinex.postoperative.utils;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.elrinex.postoperative.application.PostoperativeApplication;

public class AudioUtils {

	public static void playDefaultNotify() {
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone ringtone = RingtoneManager.getRingtone(PostoperativeApplication.getInstance(), notification);
		ringtone.play();
	}
}
