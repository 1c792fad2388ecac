/*
 * Stand-in for the XG push SDK's receiver base: the push service broadcasts a message
 * (ACTION_PUSH_MESSAGE with extras title, content, custom_content) or a registration result
 * (ACTION_FEEDBACK with extra errorCode) to the app's subclass.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
					intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			onRegisterResult(context, intent.getIntExtra("errorCode", -1));
		}
	}

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onRegisterResult(Context context, int errorCode);
}
