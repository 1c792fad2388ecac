/*
 * Keeps a static handler on the main looper that shows the no-network string through the app's
 * Toast widget.
 */
package com.elrinex.postoperative.connect.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.widget.Toast;

/**
 * http请求时的异常处理
 * 
 */
public class HttpExceptionHandle {

	public static void sendExcetion(HttpTask task, HttpCallBack callBack) {

	}

	/**
	 * Toast 处理方法
	 */
	private final static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message contents are not read; any message shows the same text.
			Toast.makeText(null, R.string.connect_no_network);
		}
	};

}
