/*
 * Receives text messages and registration results from the push service and forwards both to the
 * PushManager singleton.
 */
package com.elrinex.postoperative.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 接收推送服务的消息和注册结果，交给 PushManager 处理
 */
public class PushReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		PushManager.getInstance(context).doMessage(message);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode) {
		// An error code of 0 is recorded as registered; any other code as not registered.
		PushManager.getInstance(context).setIsRegister(errorCode == 0);
	}
}
