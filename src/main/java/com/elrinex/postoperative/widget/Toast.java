/*
 * Shows a short toast with the app's own layout, on the main thread whichever thread calls it. A
 * null context falls back to the one saved by init, so init must run first.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrinex.postoperative.R;

/**
 * 应用自己的Toast：makeText即显示。context为null时用init保存的context。
 */
public class Toast {

	private static Context sContext;

	/**
	 * 只保存context(在后台线程调用)
	 */
	public static void init(Context context) {
		sContext = context;
	}

	public static void makeText(Context context, int resId) {
		Context c = context != null ? context : sContext;
		// The string is resolved here on the calling thread, before any post.
		makeText(c, c.getString(resId));
	}

	public static void makeText(Context context, final CharSequence text) {
		final Context c = context != null ? context : sContext;
		Runnable show = new Runnable() {
			@Override
			public void run() {
				View v = LayoutInflater.from(c).inflate(R.layout.toast_layout, null);
				((TextView) v.findViewById(R.id.toast_tv)).setText(text);
				android.widget.Toast t = new android.widget.Toast(c);
				t.setView(v);
				t.setDuration(android.widget.Toast.LENGTH_SHORT);
				t.show();
			}
		};
		// On the main thread the toast is shown before makeText returns; on any other thread it
		// appears once the main looper runs the post.
		if (Looper.myLooper() == Looper.getMainLooper()) show.run();
		else new Handler(Looper.getMainLooper()).post(show);
	}
}
