/*
 * Entry point for sending requests. It checks connectivity first, then turns an HttpContent into
 * an HttpTask through the JSON data sender and attaches the caller's callback. The task then goes
 * to the sender's connection manager, either queued (sendTask) or run on the calling thread
 * (sendSyncTask). Without network no task is built: a non-null callback receives a NO_NETWORK
 * event whose task is null and whose object is the localized message, and the method returns null.
 */
package com.elrinex.postoperative.connect;

import android.content.Context;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpConst;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.connect.http.HttpTask;
import com.elrinex.postoperative.connect.http.JsonData.HttpJsonDataSend;
import com.elrinex.postoperative.utils.ScreenUtil;

/**
 * 发送任务管理器
 *
 */
public class SendTaskManager {

	/** 实例对象 */
	private static SendTaskManager mManager;

	/** 医护平台json数据传输管理器 */
	private HttpJsonDataSend mDataSend;

	/**
	 * 构造函数继续赋值
	 */
	private SendTaskManager() {
		mDataSend = HttpJsonDataSend.getJsonDataSend();
	}

	/**
	 * 获取任务管理实例对象
	 *
	 * @return 实例对象
	 */
	public static SendTaskManager getInstance() {
		// Creates the single instance on the first call; later calls return that same object.
		if (mManager == null) {
			mManager = new SendTaskManager();
		}
		return mManager;
	}

	public HttpJsonDataSend getDataSend() {
		return mDataSend;
	}

	/**
	 * 获取任务管理实例对象
	 *
	 * @return 实例对象
	 */
	public static SendTaskManager getInstance(Context context) {
		// The Context is not used, so this overload behaves exactly like getInstance().
		if (mManager == null) {
			mManager = new SendTaskManager();
		}
		return mManager;
	}

	/**
	 * 发送任务,不等待直接返回
	 *
	 * @param content
	 *            发送内容
	 * @return 发送创建的任务
	 */
	public NetworkTask sendTask(HttpContent content, HttpCallBack callBack) {
		HttpTask task = null;

		if (!NetworkUtil.getNetwork(PostoperativeApplication.getInstance())) {
			HttpEvent event = new HttpEvent(HttpConst.NO_NETWORK, null,
					ScreenUtil.getStringRes(PostoperativeApplication.getInstance(), R.string.connect_no_network));
			if (callBack != null) {
				callBack.onCallBack(event);
			}
		} else {
			// A null task from handleSend means nothing is sent and the callback is never invoked;
			// the caller just gets null back.
			task = mDataSend.handleSend(content);
			if (task != null) {
				// The sync flag and the callback are set before the task reaches the manager,
				// because once queued it can be handed to a pool thread.
				task.setmIsSync(false);
				task.setCallBack(callBack);
				mDataSend.getConnectManager().sendTask(task);
			}
		}

		return task;
	}

	/**
	 * 发送任务,同步,阻塞等待返回
	 *
	 * @param content
	 *            发送内容
	 * @return 发送创建的任务
	 */
	public NetworkTask sendSyncTask(HttpContent content, HttpCallBack callBack) {
		HttpTask task = null;
		if (!NetworkUtil.getNetwork(PostoperativeApplication.getInstance())) {
			HttpEvent event = new HttpEvent(HttpConst.NO_NETWORK, null,
					ScreenUtil.getStringRes(PostoperativeApplication.getInstance(), R.string.connect_no_network));
			if (callBack != null) {
				callBack.onCallBack(event);
			}
		} else {
			task = mDataSend.handleSend(content);
			if (task != null) {
				task.setmIsSync(true);
				task.setCallBack(callBack);
				// Returns only after task.run() has finished on the calling thread, so the
				// returned task has already completed.
				mDataSend.getConnectManager().sendSyncTask(task);
			}
		}

		return task;
	}
}
