/*
 * Null and emptiness checks for strings: isNull counts whitespace as content, while isNotBlank
 * does not.
 */
package com.elrinex.postoperative.utils;

import android.text.TextUtils;

public class StringUtils {

	/** null 或 "" */
	public static boolean isNull(String str) {
		return TextUtils.isEmpty(str);
	}

	/** 非 null 且不全是空白 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
