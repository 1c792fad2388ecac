/*
 * String helpers for building GET URLs and for deciding which request types need a signed-in user.
 */
package com.elrinex.postoperative.connect.http;

public class HttpUtil {

	/**
	 * 拼接GET参数: url?a=1&b=2
	 */
	public static String getUrl(String url, String query) {
		// The query is appended as given, with no encoding.
		return url + "?" + query;
	}

	/**
	 * 该类型请求是否需要先登录。登录本身不需要；版本检查在启动时(登录界面也会)发出，
	 * 无默认用户时自动登录失败会弹出"请登录"提示，故也不需要。
	 */
	public static boolean isNeedLogin(String type) {
		// A null type counts as needing login.
		return !HttpConst.LOGIN.equals(type) && !HttpConst.AUTO_UPDATE.equals(type);
	}
}
