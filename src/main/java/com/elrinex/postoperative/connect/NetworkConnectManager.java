/*
 * Base for connection managers that run tasks through the inherited thread pool. Pending tasks go
 * in a list whose add methods turn away a task whose type equals one already queued. Subclasses
 * supply the sender and decide how a task is sent.
 */
package com.elrinex.postoperative.connect;

import com.elrinex.postoperative.thread.ThreadPoolManager;

import java.util.ArrayList;

/**
 * 网络链接控制管理类
 *
 * @param <F> 任务类型
 */
public abstract class NetworkConnectManager<F extends NetworkTask, E extends NetworkSend> extends ThreadPoolManager<F> {

	/** 任务列表 */
	protected HttpTasks<F> mTasks = new HttpTasks<F>();

	protected E mSend;

	/** 默认构造器,指定默认最大任务数 */
	public NetworkConnectManager() {
		super(0, 10);
	}

	/**
	 * 自身任务集合的实现类
	 *
	 * @param <T> 任务类型
	 */
	public class HttpTasks<T extends NetworkTask> extends ArrayList<T> {

		/**
		 * 添加到指定位置，不添加相同的任务
		 */
		@Override
		public void add(int location, T object) {
			// Linear scan that compares task types with equals. A duplicate is dropped with no
			// signal, because this void overload cannot report it; the boolean add below returns
			// false instead.
			for (int i = 0; i < this.size(); i++) {
				T task = this.get(i);
				if (task.getTaskType().equals(object.getTaskType())) {
					return;
				}
			}
			super.add(location, object);
		}

		/**
		 * 添加指定任务，但不添加相同的任务
		 */
		@Override
		public boolean add(T object) {
			for (int i = 0; i < this.size(); i++) {
				T task = this.get(i);
				if (task.getTaskType().equals(object.getTaskType())) {
					return false;
				}
			}
			return super.add(object);
		}
	}

	protected abstract void sendTask(F task);

	/**
	 * 获取发送器
	 *
	 * @return
	 */
	public E getSend() {
		return mSend;
	}

}
