/*
 * Vibrates the device once for LONG_PRESS_TIME, 100 ms, using the Vibrator service looked up from
 * the given context on each call.
 */
package com.elrinex.postoperative.utils;

import android.content.Context;
import android.os.Vibrator;

public class ExtenerUtils {
	
	/**
	 * 长按时间为100毫秒
	 */
	public static final long LONG_PRESS_TIME = 100;

	/**
	 * 震动一下，时间为100毫秒
	 * @param context
	 */
	public static void vibrate(Context context){
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(LONG_PRESS_TIME);
	}
}
