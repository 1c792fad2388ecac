/*
 * Base for async tasks that produce a Bitmap. Two tasks are equal when their keys are equal, so
 * collections that use equals and hashCode treat them as one task.
 */
package com.elrinex.postoperative.thread;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * 线程池中的异步任务，以key判断是否为同一任务(队列据此去重)
 */
public abstract class ThreadPoolTask extends AsyncTask<Void, Void, Bitmap> {

	protected Object mKey;

	public ThreadPoolTask(Object key) {
		mKey = key;
	}

	@Override
	public boolean equals(Object o) {
		// Only the keys are compared, so tasks of different subclasses with equal keys are equal.
		return o instanceof ThreadPoolTask && mKey.equals(((ThreadPoolTask) o).mKey);
	}

	@Override
	public int hashCode() {
		return mKey.hashCode();
	}
}
