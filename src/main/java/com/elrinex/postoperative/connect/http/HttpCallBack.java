package com.elrinex.postoperative.connect.http;

/**
 * 用于回调的接口
 * 
 */
public interface HttpCallBack {

	/**
	 * 回调的方法
	 * 
	 * @param event
	 *            内容
	 */
	public void onCallBack(HttpEvent event);

}
