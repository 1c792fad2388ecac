package com.elrinex.postoperative.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class MIUIUtils {

	/** Xiaomi MIUI sets ro.miui.ui.version.name / code. Never throws (used in static initialisers). */
	public static boolean isMIUI() {
		try {
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
			return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"))
					|| !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.code"));
		} catch (Throwable e) {
			return false;
		}
	}
}
