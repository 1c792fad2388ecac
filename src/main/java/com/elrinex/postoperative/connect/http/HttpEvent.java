package com.elrinex.postoperative.connect.http;

/**
 * http请求释放消息的model
 * 
 */
public class HttpEvent {

	/** 当前任务 */
	private HttpTask mTask;
	/** 状态 */
	private int mStatus;
	/** 返回结果 */
	private Object mObject;

	/**
	 * http事件构造方法
	 * 
	 * @param status
	 *            状态
	 * @param task
	 *            任务
	 */
	public HttpEvent(int status, HttpTask task) {
		// The result object stays null. Status is an HttpConst code, and the task is null for the
		// no-network event.
		this.mStatus = status;
		this.mTask = task;
	}

	/**
	 * http事件构造方法
	 * 
	 * @param status
	 *            状态
	 * @param task
	 *            任务
	 * @param object
	 *            返回结果内容
	 */
	public HttpEvent(int status, HttpTask task, Object object) {
		this.mStatus = status;
		this.mTask = task;
		this.mObject = object;
	}

	public int getmStatus() {
		return mStatus;
	}

	public HttpTask getmTask() {
		return mTask;
	}

	public void setmTask(HttpTask mTask) {
		this.mTask = mTask;
	}

	public Object getObject() {
		return mObject;
	}

	public void setObject(Object object) {
		this.mObject = object;
	}

}
