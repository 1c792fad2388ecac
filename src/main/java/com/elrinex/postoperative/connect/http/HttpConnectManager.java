/*
 * HTTP connection manager. It owns an HttpJsonDataSend built with a reference back to this
 * manager, a login flag and a cookie store. HttpTasks run either through the inherited pool or
 * directly on the caller's thread, and both paths call setManager(this) before the task runs.
 */
package com.elrinex.postoperative.connect.http;

import com.elrinex.postoperative.connect.NetworkConnectManager;
import com.elrinex.postoperative.connect.http.JsonData.HttpJsonDataSend;

import org.apache.http.client.CookieStore;

/**
 * http网络连接控制管理类
 * 
 */
public class HttpConnectManager extends NetworkConnectManager<HttpTask, HttpJsonDataSend> {

	/** 登录的标识 */
	private boolean mIsHaveLogin = false;
	private CookieStore mCookieStore;

	public HttpConnectManager() {
		mSend = new HttpJsonDataSend(this);
	}

	@Override
	public void sendTask(HttpTask task) {
		if (task != null) {
			// Queued path: the manager is not attached here but in executeTask, when the inherited
			// pool machinery runs the task.
			this.addAsyncTask(task);
		}

	}

	@Override
	public void sendSyncTask(HttpTask task) {
		if (task != null) {
			task.setManager(this);
			task.run();
		}
	}

	/**
	 * 设置是否登录
	 * 
	 * @param isHaveLogin
	 */
	public void setHaveLogin(boolean isHaveLogin) {
		this.mIsHaveLogin = isHaveLogin;
	}

	/**
	 * 是否登录
	 * 
	 * @return isHaveLogin
	 */
	public boolean isHaveLogin() {
		return mIsHaveLogin;
	}

	public CookieStore getCookieStore() {
		return mCookieStore;
	}

	public void setCookieStore(CookieStore mCookieStore) {
		this.mCookieStore = mCookieStore;
	}

	/** 清空任务列表 */
	public void clearTask() {
		// Clearing holds this manager's monitor, so it cannot interleave with other code that
		// locks on the manager.
		synchronized (this) {
			mTasks.clear();
		}
	}

	@Override
	protected void executeTask(HttpTask task) {
		task.setManager(this);
		// Executes on the pool and then calls waitThread with the same task, in that order.
		mThreadPool.execute(task);
		this.waitThread(task);
	}

}
