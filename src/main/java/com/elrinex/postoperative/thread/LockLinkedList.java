/*
 * A bounded queue shared between producer and consumer threads and guarded by one private lock.
 * addObject waits while the queue holds bufferSize items, and getObject waits while it is empty,
 * each for at most waitTime milliseconds. Every change wakes all waiters. clear discards the list
 * and sets it to null; a later add creates a new one, while a get on a cleared queue returns null
 * at once.
 */
package com.elrinex.postoperative.thread;

import java.util.LinkedList;

/**
 * ad:这是一个异步操作链表
 */
public class LockLinkedList<T> {
	
	private LinkedList<T> mQueue = new LinkedList<T>();
	private int mBufferSize = 100;
	private Object mLock = new Object();
	private long mWaitTime = Integer.MAX_VALUE;
	
	public LockLinkedList(int bufferSize, long waitTime){
		this.mBufferSize = bufferSize;
		this.mWaitTime = waitTime;
	}
	public LockLinkedList(int bufferSize){
		this(bufferSize, Integer.MAX_VALUE);
	}
	
	/**
	 * ad:向链表内添加新的数据,如果链表内已经盛满数据,则进入等待状态
	 * @param t
	 */
	public void addObject(T t)
	{
		synchronized (mLock) {
			if (mQueue != null) {
				if (mQueue.size() >= mBufferSize)
				{
					try {
						mLock.wait(mWaitTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (mQueue == null) {
				mQueue = new LinkedList<T>();
			}
			mQueue.addLast(t);
			mLock.notifyAll();
		}
	}
	
	public T getObject() throws Exception
	{
		synchronized (mLock) {
			if (mQueue != null) {
				if (mQueue.size() <= 0)
				{
					try {
						mLock.wait(mWaitTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Wakes producers blocked on a full queue before the head is removed.
				mLock.notifyAll();
				if (mQueue != null && mQueue.size() > 0) {
					return mQueue.removeFirst();
				}
			}
		}
		// Null when the queue was cleared or is still empty after waiting.
		return null;
	}
	
	public void clear() 
	{
		synchronized (mLock) {
			if(mQueue != null)
			{
				mQueue.clear();
				mQueue = null;
				// Wakes every waiter, and a waiting getObject then finds a null queue and returns
				// null.
				mLock.notifyAll();
			}
		}
	}
	
	public boolean contains(T t)
	{
		synchronized (mLock) {
			return (mQueue != null && mQueue.contains(t));
		}
	}
	
	public int size() {
		synchronized (mLock) {
			return mQueue == null ? 0 : mQueue.size();
		}
	}
	
}
