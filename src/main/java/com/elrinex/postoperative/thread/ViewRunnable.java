/*
 * Base for work run by RunableExecutor: subclasses call super.run to mark themselves running,
 * publishProgress to report progress, and end to deliver the result.
 */
package com.elrinex.postoperative.thread;

public abstract class ViewRunnable implements Runnable {
	
	private RunableExecutor mExecutor;
	protected boolean mRunning;
	
	public ViewRunnable() {
		mRunning = false;
	}

	public void setExecutor(RunableExecutor executor)
	{
		mExecutor = executor;
	}
	
	public void publishProgress(int progress)
	{
		// Needs setExecutor first, which both executor methods call.
		mExecutor.publish(progress);
	}
	public void end(Object t)
	{
		mExecutor.end(t);
		mRunning = false; 
	}
	
	@Override
	public void run() {
		mRunning = true;
	}
	
	public boolean isRunning() {
		return mRunning;
	}

}
