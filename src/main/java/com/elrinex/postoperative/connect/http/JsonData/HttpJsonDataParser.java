/*
 * Sends each server JSON reply for a task down one of two paths: a result code of -1 becomes an
 * error event carrying the reply's message, delivered through the task's callback, and any other
 * code goes to a handler built over the same connection manager.
 */
package com.elrinex.postoperative.connect.http.JsonData;

import com.elrinex.postoperative.connect.http.HttpConnectManager;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.connect.http.HttpTask;
import com.elrinex.postoperative.connect.http.handle.HttpHandle;

import org.json.JSONObject;

/**
 * 解析
 * 如果有错误信息将错误信息保存到HttpEvent中并回调
 * 正确的数据交便于HttpHandle处理
 *
 */
public class HttpJsonDataParser {

    private static final String TAG = "HttpJsonDataParser";
    private final HttpHandle mHandle;
    private HttpConnectManager mConnectManager;

    public HttpJsonDataParser(HttpConnectManager manager) {
        mConnectManager = manager;
        mHandle = new HttpHandle(mConnectManager);
    }

    /**
     * The "result" key must exist and read as an int, or getInt throws before either path runs;
     * the code is returned unchanged, so callers can tell -1 from success.
     */
    public int parse(JSONObject json, HttpTask task) throws Exception {
        int result = json.getInt("result");
        if (result == -1) {
            String message = json.optString("msg");
            HttpEvent event = new HttpEvent(result, task, message);
            task.callBack(event);
        } else {
            mHandle.handle(json, task);
        }
        return result;
    }

}
