/*
 * Handles leaving the app from an activity. quit needs two presses of the same event within the
 * InputEvent window: the first shows the quit_tips toast, the second finishes the activity and
 * returns true. directQuit skips the confirmation and runs QuitProcessTask, which closes the
 * database and clears commands; its endProgress clears HandlerManager and finishes the activity.
 */
package com.elrinex.postoperative.api;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.db.DataBaseImpl;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.thread.RunableExecutor;
import com.elrinex.postoperative.thread.ViewRunnable;
import com.elrinex.postoperative.widget.Toast;

/**
 * 退出流程
 */
public class QuitProcess {
	private static final String END_EVENT = "end_event";
	private Activity activity;
	private static QuitProcess process;
	/**
	 * Once set, later quit calls return false without a toast, so finish is not requested twice.
	 */
	private boolean isQuit = false;
	
	public QuitProcess(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * A new activity gets a new instance; calls with the same activity return that same instance.
	 */
	public static QuitProcess getInstance(Activity activity) {
		// The static field keeps the activity reachable until another activity replaces it, and
		// replacing it drops the old isQuit flag.
		if (process == null || process.activity != activity) {
			process = new QuitProcess(activity);
		}
		return process;
	}
	
	/**
	 * 提示退出
	 * @return
	 */
	@SuppressLint("ShowToast")
	public boolean quit() {
		synchronized (process) {
			if (!isQuit) {
				if (!InputEvent.inputEvent(END_EVENT)) {
					Toast.makeText(activity,R.string.quit_tips);
				} else {
					isQuit = true;
					activity.finish();
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * 直接退出
	 */
	public void directQuit() {
		QuitProcessTask task = new QuitProcessTask();
		new RunableExecutor(task).executor(task);
	}
	
	/**
	 * 退出操作
	 */
	private class QuitProcessTask extends ViewRunnable implements RunableExecutor.PublishListener {
		
		@Override
		public void run() {
			try {
				DataBaseImpl.getDatabase().close();
				CommandManager.getInstance().clearCommand();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Progress 100 is published even when closing fails.
				publishProgress(100);
			}
			this.end(0);
		}

		@Override
		public void onProgress(int value) {
		}

		@Override
		public void endProgress(Object result) {
			HandlerManager.getManager().clear();
			activity.finish();
		}
	}
	
}
