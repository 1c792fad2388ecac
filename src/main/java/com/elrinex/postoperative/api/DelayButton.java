/*
 * Blocks rapid repeat clicks: delayButton disables a view and re-enables it 200 ms later through a
 * Handler message carrying the view.
 */
package com.elrinex.postoperative.api;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class DelayButton {
	
	private static Object lock = new Object();

	/**
	 * Created without a Looper, so it binds to the looper of the thread that first loads this
	 * class.
	 */
	private static Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null && msg.obj instanceof View) {
				((View)msg.obj).setEnabled(true);
			}
		}
		
	};
	
	/**
	 * 延时按钮，屏蔽按钮的快速点击
	 */
	public static void delayButton(final View v){
		synchronized (lock) {
			if (v != null) {
				v.setEnabled(false);
				
				handler.sendMessageDelayed(handler.obtainMessage(0,v), 200);
			}
		}
	}
}
