/*
 * Runs one HTTP POST for a task on a worker thread and reports the outcome to the main thread.
 * run() logs in first when the manager has no login and the task type needs one, then calls
 * doPost(), which retries on a non-200 status until the send count reaches 3. doPost() also parses
 * the JSON reply and keeps or clears the manager's shared cookie store. Result codes are posted to
 * mHandler, which shows or closes the dialog, shows a toast, and then calls unLock() to wake any
 * thread waiting on this task.
 */
package com.elrinex.postoperative.connect.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.api.DelayPerformMethod;
import com.elrinex.postoperative.connect.NetworkTask;
import com.elrinex.postoperative.connect.http.JsonData.HttpJsonDataParser;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class HttpTask extends NetworkTask<String> {

	protected final static String TAG = "HttpTask";
	/**
	 * Runs on the main looper so dialogs and toasts are touched only from the UI thread; the
	 * result code sent from run() arrives here as msg.what.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			// When failures are not handled, messages only wake waiters, so no dialog or toast
			// appears.
			if (!isFailedIsHandle()) {
				unLock();
				return;
			}

			int what = msg.what;
			switch (what) {
			case HttpConst.TASK_SEND_SUCCESS:
			case HttpConst.TASK_SEND_FAILED:
			case HttpConst.TASK_NO_LOGIN:
			case HttpConst.TASK_OTHER_LOGIN:
				doPostResult(what);
				break;
			case HttpConst.OPEN_DIALOG:
				if (mFailedIsHandle && !TextUtils.isEmpty(mFailedContent)) {
					HttpDialog.getDialog().show(getTaskType(), mFailedContent);
				}
				break;
			case HttpConst.CLOSE_DIALOG:
				if (mFailedIsHandle && !TextUtils.isEmpty(mFailedContent)) {
					HttpDialog.getDialog().closeType(getTaskType());
				}
				break;
			}
		}
	};
	/**
	 * Shared with the login task, so cookies and login state set by either request are visible to
	 * the other.
	 */
	protected HttpConnectManager mManager;
	protected HttpContent mContent;
	protected Object mData;
	/**
	 * Chooses whether callBack() calls the listener directly or defers it.
	 */
	protected boolean mIsSync;

	public HttpConnectManager getManager() {
		return mManager;
	}

	public void setManager(HttpConnectManager manager) {
		this.mManager = manager;
	}

	public HttpTask(String url, HttpContent content) {
		super(url, content.isIsHandle(),

		content.getType(), content.getLoadingContent());
		mContent = content;
	}

	public HttpTask(Object data, String url, HttpContent content) {
		super(url, content.isIsHandle(),

		content.getType(), content.getLoadingContent());
		mContent = content;
		mData = data;
	}

	@Override
	public int doPost() {
		int type = HttpConst.TASK_SEND_FAILED;
		// Give up after three attempts
		if (mSendCount >= 3) return type;

		HttpParams httpParameters = new BasicHttpParams();
		int connectionTimeoutInMs = 30 * 1000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeoutInMs);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int socketTimeoutInMs = 30 * 1000;
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeoutInMs);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		// Reuses the session cookies kept from an earlier response so the server sees the same
		// login.
		if (mManager.getCookieStore() != null) {
			httpclient.setCookieStore(mManager.getCookieStore());
		}
		try {

			Log.e("HTTPTASK", mSendContent);
			HttpPost post = new HttpPost(mSendContent);
			// The payload goes as one form field named data, holding mData.toString(), encoded in
			// UTF-8.
			if (null != mData) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("data", mData.toString()));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
				post.setEntity(entity);
			}
			setEntity(post);
			HttpResponse response = httpclient.execute(post);

			if (response.getStatusLine().getStatusCode() == 200) {

				String responseText = EntityUtils.toString(response.getEntity());

				Log.e("HTTPTASK", responseText);
				JSONObject json = new JSONObject(responseText);
				int result = json.optInt("result");
				// Closes the loading dialog as soon as any 200 reply is read; the handler ignores
				// the arguments.
				mHandler.obtainMessage(HttpConst.CLOSE_DIALOG, 0, result).sendToTarget();
				//未登录状态
				if (result == -1) {
					mManager.setHaveLogin(false);
					mManager.setCookieStore(null);
				}else {
					CookieStore cookieStore = httpclient.getCookieStore();
					mManager.setCookieStore(cookieStore);
				}
				HttpJsonDataParser parser = new HttpJsonDataParser(mManager);

				parser.parse(json, this);
				type = HttpConst.TASK_SEND_SUCCESS;

			} else {
				// Retries the same request; the count guard at the top stops it once mSendCount
				// reaches 3.
				addSendCount();
				type = doPost();

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Forcing the count to 3 makes the recursive call return TASK_SEND_FAILED at once,
			// with no retry.
			mSendCount = 3;
			type = doPost();
		} finally {
			// Runs on every path, including after the recursive retries, so each client's
			// connections are released.
			httpclient.getConnectionManager().shutdown();
		}

		return type;
	}

	/** 子类设置请求体(HttpPostFromTask上传文件) */
	protected void setEntity(HttpPost post) throws Exception {
	}

	/**
	 * Logs in with the default user through the manager's login handler, sharing this manager so
	 * the new cookies carry over. Returns TASK_NO_LOGIN when no handler exists.
	 */
	protected int login() {
		HttpContent content = new HttpContent(HttpConst.LOGIN, UserManager.getUserManager()
				.getDefaultUser());
		HttpTask loginTask = mManager.getSend().getLoginHandle(content);
		int type;
		if (loginTask != null) {
			loginTask.mManager = mManager;
			type = loginTask.doPost();
		} else {
			type = HttpConst.TASK_NO_LOGIN;
		}
		return type;
	}

	/**
	 * Wakes every thread waiting on this task's monitor; doPostResult() calls it once the outcome
	 * is shown.
	 */
	public void unLock() {
		synchronized (this) {
			notifyAll();
		}
	}

	protected void doPostResult(int what) {
		switch (what) {
		case HttpConst.TASK_SEND_FAILED:
			HttpDialog.getDialog().closeType(getTaskType());
			Toast.makeText(null, R.string.connect_server_failed);
			break;
		case HttpConst.TASK_NO_LOGIN:
			Toast.makeText(null, R.string.service_sending_login);
			break;
		case HttpConst.TASK_OTHER_LOGIN:
			if (mFailedIsHandle) {
				HttpDialog.getDialog().closeType(getTaskType());
			}

			break;
		}
		unLock();
	}

	@Override
	public void run() {
		try {
			// 如果当前未登录
			if (!mManager.isHaveLogin() && HttpUtil.isNeedLogin(getTaskType())) {
				try {

					mHandler.sendEmptyMessage(HttpConst.OPEN_DIALOG);
					// Only a successful login leads on to the real request; the other outcomes
					// report the failure and close the dialog.
					int result = login();
					if (result == HttpConst.TASK_SEND_SUCCESS) {
						result = doPost();
						mHandler.sendEmptyMessage(result);
					} else if (result == HttpConst.TASK_NO_LOGIN) {
						mHandler.sendEmptyMessage(HttpConst.TASK_NO_LOGIN);
						mHandler.obtainMessage(HttpConst.CLOSE_DIALOG, 0, -1).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(HttpConst.TASK_SEND_FAILED);
						mHandler.obtainMessage(HttpConst.CLOSE_DIALOG, 0, -1).sendToTarget();
					}
					// Skips the plain post below. An exception in the login branch instead falls
					// through and posts without logging in.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			mHandler.sendEmptyMessage(HttpConst.OPEN_DIALOG);
			int result = doPost();
			mHandler.sendEmptyMessage(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		String string = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("taskType-->").append(getTaskType());
			builder.append("--content-->").append(mSendContent.toString());
			string = builder.toString();
		} catch (Exception e) {
			// Falls back to the default form, for example when mSendContent is null.
			string = super.toString();

		}
		return string;
	}

	public void callBack(HttpEvent event) {
		if (null != mCallBack) {
			// In sync mode the listener runs on the calling thread. Otherwise it is invoked by
			// name through DelayPerformMethod with zero delay.
			if (mIsSync) {
				mCallBack.onCallBack(event);
			} else {
				DelayPerformMethod.getMethod().performMethodDelayTime(0L,

						mCallBack, "onCallBack", event);
			}

		}
	}

	public HttpContent getContent() {
		return mContent;
	}

	public void setmIsSync(boolean mIsSync) {
		this.mIsSync = mIsSync;
	}

}
