/*
 * Shared base for the app's activities. On creation each one stores itself in the static mContext
 * and IS_ALIVE fields and initialises BitmapCache, and onDestroy clears IS_ALIVE. Requests started
 * through the three-argument startActivityForResult come back to the listener registered under the
 * same request code. As a layout-change listener, it turns large changes in root height into
 * keyboard open and close broadcasts.
 */
package com.elrinex.postoperative.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;

import com.elrinex.postoperative.cache.BitmapCache;

public abstract class BaseActivity extends FragmentActivity implements View.OnLayoutChangeListener {

	/**
	 * Static, so it holds the most recently created activity, and each onCreate overwrites it.
	 */
	public static Context mContext;
	/** activity是否存活 */
	public static boolean IS_ALIVE;

	/**
	 * Keyed by request code: a second request with the same code replaces the earlier listener.
	 */
	private SparseArray<ActivityResultListener> mResultListeners = new SparseArray<ActivityResultListener>();

	public interface ActivityResultListener {
		void onResult(int requestCode, int resultCode, Intent data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		IS_ALIVE = true;
		BitmapCache.init((HomeActivity) this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IS_ALIVE = false;
	}

	/**
	 * 结果回到该requestCode对应的listener
	 */
	public void startActivityForResult(Intent intent, int requestCode, ActivityResultListener listener) {
		// The listener is registered before the launch, so it is already in place when
		// onActivityResult arrives.
		mResultListeners.put(requestCode, listener);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes started without a listener find null here, and only the superclass handles them.
		ActivityResultListener listener = mResultListeners.get(requestCode);
		if (listener != null) {
			listener.onResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 根布局高度变化超过屏幕1/3视为软键盘弹出/收起，并广播
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Example: on a screen 1920 px tall the limit is 640, so the root must shrink or grow by
		// more than 640 px to count.
		int limit = getResources().getDisplayMetrics().heightPixels / 3;
		// An oldBottom of 0 means there was no earlier layout, so the first pass is never taken as
		// a keyboard change.
		if (oldBottom == 0) return;
		// If the bottom edge moves up by more than the limit, the root has shrunk, and this is
		// read as the keyboard opening.
		if (oldBottom - bottom > limit) {
			sendBroadcast(new Intent("key_board_open"));
		} else if (bottom - oldBottom > limit) {
			sendBroadcast(new Intent("key_board_close"));
		}
	}
}
