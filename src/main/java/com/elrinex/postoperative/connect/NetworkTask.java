/*
 * Base for network request tasks. It holds the content to send, a send counter, the creation time,
 * failure-handling settings, a callback and a task type, and leaves the request itself to doPost
 * and Runnable.run in subclasses. The task type is the value that the connection manager's task
 * list compares to turn away duplicates. Connection managers set the callback after construction,
 * before the task runs.
 */
package com.elrinex.postoperative.connect;

import com.elrinex.postoperative.connect.http.HttpCallBack;

import java.io.Serializable;

/**
 * 网络任务的基类,所有网络请求任务必须继承自本类
 */
public abstract class NetworkTask<T> implements Serializable, Runnable {

	/** 发送的内容 */
	protected T mSendContent;
	/** 发送次数 */
	protected int mSendCount = 2;
	/** 发送时间 */
	protected long mSendTime;
	/** 发送失败后,是否处理 */
	protected boolean mFailedIsHandle;
	/** 失败情况处理内容 */
	protected String mFailedContent;
	/** 失败的原因 */
	protected String mFailedReason;
	/** 回调接口 */
	protected HttpCallBack mCallBack;
	/** 二级类型 */
	protected String mTaskType;

	/**
	 * 带权限处理的构造方法
	 *
	 * @param sendContent
	 *            发送内容
	 * @param failedIsHandle
	 *            是否在失败后处理
	 * @param taskType
	 *            任务二级类型
	 * @param failedContent
	 *            失败后的提示
	 */
	public NetworkTask(T sendContent, boolean failedIsHandle, String taskType, String failedContent) {
		this.mSendContent = sendContent;
		// This overwrites the field initializer of 2, because the body runs after field
		// initialization; both constructors start the count at 0.
		this.mSendCount = 0;
		// Creation time in epoch milliseconds, taken at construction; setSendTime can replace it
		// later.
		this.mSendTime = System.currentTimeMillis();
		this.mFailedIsHandle = failedIsHandle;
		this.mFailedContent = failedContent;
		this.mTaskType = taskType;
	}

	/**
	 * 构造方法
	 *
	 * @param sendContent
	 *            发送内容
	 */
	public NetworkTask(T sendContent) {
		// This form sets no task type, failure content or callback, so all three stay null until
		// their setters are called.
		this.mSendContent = sendContent;
		this.mSendCount = 0;
		this.mSendTime = System.currentTimeMillis();
		this.mFailedIsHandle = false;
	}

	/** 开始上传 */
	public abstract int doPost();

	public int getSendCount() {
		return mSendCount;
	}

	public void setSendCount(int sendCount) {
		this.mSendCount = sendCount;
	}

	public T getSendContent() {
		return mSendContent;
	}

	public void setSendContent(T sendContent) {
		this.mSendContent = sendContent;
	}

	public long getSendTime() {
		return mSendTime;
	}

	public void setSendTime(long sendTime) {
		this.mSendTime = sendTime;
	}

	public boolean isFailedIsHandle() {
		return mFailedIsHandle;
	}

	public void setFailedIsHandle(boolean failedIsHandle) {
		this.mFailedIsHandle = failedIsHandle;
	}

	public String getFailedContent() {
		return mFailedContent;
	}

	public void setFailedContent(String failedContent) {
		this.mFailedContent = failedContent;
	}

	public String getFailedReason() {
		return mFailedReason;
	}

	public void setFailedReason(String failedReason) {
		this.mFailedReason = failedReason;
	}

	public HttpCallBack getCallBack() {
		return mCallBack;
	}

	public void setCallBack(HttpCallBack callBack) {
		this.mCallBack = callBack;
	}

	public String getTaskType() {
		return mTaskType;
	}

	public void setTaskType(String taskType) {
		this.mTaskType = taskType;
	}

	/**
	 * Adds one to the counter that both constructors start at 0, so after n calls getSendCount
	 * returns n.
	 */
	public void addSendCount() {
		this.mSendCount++;
	}
}
