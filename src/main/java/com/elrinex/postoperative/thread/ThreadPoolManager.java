/*
 * Queues tasks of any type H and passes them one at a time, from a single dispatcher thread, to
 * the subclass's executeTask, backed by a fixed-size executor. Tasks wait in a LockLinkedList
 * capped at 100, and a task equal to one already queued is skipped. start launches the dispatcher
 * once. stop clears the queue, interrupts the dispatcher and shuts the executor down; the
 * dispatcher recreates the executor if it takes a task after shutdown. waitThread lets subclasses
 * block on an AsyncTask's result, or wait up to three minutes on a Runnable's monitor.
 */
package com.elrinex.postoperative.thread;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadPoolManager<H> {
	
	private static final String TAG = "ThreadPoolManager";
	
	/**
	 * Make FIFO (first-in-first-out) ordering;
	 */
	public static final int TYPE_FIFO =0; 
	/** Make LIFO (last-in-firt-out) ordering */
	public static final int TYPE_LIFO =1;
	
	//线程超时时间为 3分钟
	private static final int WAIT_TIME = 180 * 1000;
	
	//线程池的默认size
	private static final int MIN_POOL_SIZE = 1;
	private static final int MAX_POOL_SIZE = 10;
	
	//存放异步做添加任务的队列
	private LockLinkedList<H> mAsyncTasks;
	//线程池对象，用于后台线程同步操作
	protected ExecutorService mThreadPool;
	
	private Thread mPoolThread;
	private int mType;
	private int mPoolSize;
	
	public ThreadPoolManager(int type, int poolSize)
	{
		// Any type other than TYPE_FIFO becomes TYPE_LIFO.
		this.mType = type == TYPE_FIFO ? TYPE_FIFO :TYPE_LIFO;
		// The pool size is clamped to the range 1 to 10: 0 becomes 1 and 16 becomes 10.
		if (poolSize < MIN_POOL_SIZE) {poolSize = MIN_POOL_SIZE;}
		mPoolSize = poolSize > MAX_POOL_SIZE ? MAX_POOL_SIZE: poolSize;
		mThreadPool = Executors.newFixedThreadPool(mPoolSize);
		mAsyncTasks = new LockLinkedList<H>(100);
	}
	
	/**
	 * ad:向队列中添加异步任务
	 * @param task
	 */
	public void addAsyncTask(H task)
	{
		if (!mAsyncTasks.contains(task)) {
			mAsyncTasks.addObject(task);
			start();
		}
	}
	
	private H getAsyncTask()
	{
		H  task = null;
		try {
			task =  mAsyncTasks.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}
	
	public void start() {
		if (mPoolThread == null) {
			mPoolThread = new Thread(new PoolRunnable());
			mPoolThread.start();
		}
	}
	
	public void stop(){
		if (mPoolThread != null) {
			mAsyncTasks.clear();		
			mPoolThread.interrupt();
			mThreadPool.shutdown();
		}
	}
	
	//不断从队列中取出任务并交给线程池执行，线程池已关闭时重新创建
	private class PoolRunnable implements Runnable{
		@Override
		public void run() {
			// Loops until interrupted; on an empty queue it blocks inside getObject, and a null
			// result just starts the next pass.
			while(!mPoolThread.isInterrupted()){
				H task = getAsyncTask();
				if (task != null) {
					if(mThreadPool.isShutdown()){
						mThreadPool = Executors.newFixedThreadPool(mPoolSize);
					}
					
					executeTask(task);
				}
			}
		}
		
	}
	
	//设置同步线程 等待异步任务执行完成，不执行此操作 视为异步操作
	protected void waitThread(H task){
		try {
			//AsyncTask等待其执行完成
			if(task instanceof AsyncTask)
				((AsyncTask)task).get();
			if(task instanceof Runnable){
				//Runnable等待被唤醒，最多等待WAIT_TIME
				synchronized (task) {
					// Returns when another thread notifies on the same task object, or after
					// WAIT_TIME, which is 180000 ms.
					task.wait(WAIT_TIME);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ExecutorService getThreadPool() {
		return mThreadPool;
	}

	/**
	 * ad:执行线程池管理内的线程任务
	 * @param task 
	 */
	protected abstract void executeTask(H task);
	
	/**
	 * ad:向线程池添加同步线程任务
	 * @param task
	 */
	public abstract void sendSyncTask(H task);

	
}
