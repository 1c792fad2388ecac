/*
 * Declares the response handlers HttpHandle implements, one per task type, each taking the parsed
 * response and the originating task. The names are part of the dispatch: HttpHandle.handle builds
 * "get" + task type + "Handle" and looks that name up with getMethod. Renaming a method or
 * changing its case therefore breaks that type at run time without any compile error.
 */
package com.elrinex.postoperative.connect.http.handle;

import com.elrinex.postoperative.connect.http.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface methods are implicitly public, which getMethod requires, and the lookup matches the
 * exact parameter types JSONObject and HttpTask. getLoginHandle and getLastMessageHandle may throw
 * any Exception; the other methods declare only JSONException.
 */
public interface HttpHandleTable {
	public void getLoginHandle(JSONObject jsonObject, HttpTask httpTask) throws Exception;
	public void getLastMessageHandle(final JSONObject jsonObject, final HttpTask httpTask)throws Exception;
	public void getDoctorMessageHandle(final JSONObject jsonObject, final HttpTask httpTask) throws JSONException;
	public void getPatientListHandle(final JSONObject jsonObject, final HttpTask httpTask) throws JSONException;
	public void getQuestionListHandle(final JSONObject jsonObject,final HttpTask httpTask) throws JSONException;
	public void getSendMessageHandle(final JSONObject jsonObject, final HttpTask httpTask) throws JSONException;
	public void getAlertPassWordHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getPatientMessageHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getSendAdviceHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getPictureHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getBloodSugarHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getBloodPressureHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getSingleHeartHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getLeadHeartHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getMeasurePlanHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getMedicineHistoryHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getmeasureplan_bp_listHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getmeasureplan_medication_listHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getAutoUpdateHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	public void getuploadFileHandle(final JSONObject jsonObject, final HttpTask httpTask)throws JSONException;
	
}
