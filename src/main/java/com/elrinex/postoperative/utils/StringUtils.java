package com.elrinex.postoperative.utils;

public class StringUtils {

	/** null 或 "" */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/** 非 null 且不全是空白 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
