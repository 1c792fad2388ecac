/*
 * Stand-in for the XG push SDK, which can't be had here: registration is kept on this device
 * and its result is broadcast to the app's XGPushBaseReceiver, as the push service would do.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {

	/** Preferences where the stand-in keeps the registration (key "account"; "" without one). */
	public static final String PREFS = "xg_push_stub";

	public static void registerPush(Context context) {
		registerPush(context, "");
	}

	public static void registerPush(Context context, String account) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("account", account).commit();
		Intent result = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		result.setPackage(context.getPackageName());
		result.putExtra("errorCode", 0);
		context.sendBroadcast(result);
	}

	public static void unregisterPush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("account").commit();
	}

	/** A tap on one of the service's own notifications; the stand-in shows none. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	public static void onActivityStoped(Activity activity) {
	}
}
