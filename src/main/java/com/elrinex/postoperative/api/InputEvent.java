/*
 * Double-press gate: the first call arms a 3-second window and returns false; only a repeat of the
 * same event inside that window returns true. Other events during the window return false without
 * re-arming.
 */
package com.elrinex.postoperative.api;

import android.os.Handler;

public class InputEvent {

	private static final int CHECK_TIME = 3000;
	private static String sEvent;
	private static boolean sCheck;
	private static Handler sHandler = new Handler();
	/**
	 * 各个不同的防止快速点击的控制事件
	 * 
	 * @param event
	 * @return 是否允许执行事件
	 * 
	 */
	public static boolean inputEvent(String event) {
		boolean success = false;
		if (sEvent == null) {
			sEvent = event;
			sHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					sCheck = false;
					sEvent = null;
				}
			}, CHECK_TIME);
			
			sCheck = true;
		} else {
			if (event.equals(sEvent) && sCheck) {
				success = true;
			}
		}
		return success;
	}
}
