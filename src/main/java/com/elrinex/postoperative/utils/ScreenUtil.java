/*
 * Thin wrappers that read integer and string resources from a context and set an activity's
 * requested orientation.
 */
package com.elrinex.postoperative.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

public class ScreenUtil {

	public static int getIntRes(Context context, int resId) {
		return context.getResources().getInteger(resId);
	}

	public static String getStringRes(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getStringRes(Context context, int resId, Object... args) {
		return context.getString(resId, args);
	}

	/** 0 横屏, 1 竖屏 */
	public static void setOrientation(Activity activity, int orientation) {
		// Any value other than 0 selects portrait, so 1 and also a value such as 5 both give
		// portrait.
		activity.setRequestedOrientation(orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
