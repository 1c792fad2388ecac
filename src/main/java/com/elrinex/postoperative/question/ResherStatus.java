/*
 * Outcomes of a data request: failure, upper or lower data loaded, or server failure.
 */
package com.elrinex.postoperative.question;

public enum ResherStatus {
	/**
	 * ad:操作失败
	 */
	FAILED,
	/**
	 * ad:获取更高一级数据成功
	 */
	TOP_SUCCESS,
	/**
	 * ad:获取更底一级数据成功
	 */
	BOTTOM_SUCCESS,
	/**
	 * ad:向服务器请求数据失败,用于显示失败提示
	 */
	SERVER_FAILED
}
