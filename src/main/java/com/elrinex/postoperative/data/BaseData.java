/*
 * Common base for the package's JSON-filled records: subclasses override jsonToObject to read
 * their own keys and delegate here for id and save_time.
 */
package com.elrinex.postoperative.data;

import com.elrinex.postoperative.api.JsonToObject;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseData implements Serializable,JsonToObject<BaseData> {
	
	protected int mId;
	/**
	 * Not read by this class; subclasses fill it from their own key, and mInfo below is set only
	 * through setmInfo.
	 */
	protected String mMeasureTime;
	protected String mSaveTime;
	protected String mInfo;

	@Override
	public BaseData jsonToObject(JSONObject object) {
		// Passing the current value as fallback leaves the field as it was when the key is
		// missing.
		mId = object.optInt("id", mId);
		mSaveTime = object.optString("save_time",mSaveTime);
		return this;
	}
	
	
	public int getmId() {
		return mId;
	}


	public void setmId(int mId) {
		this.mId = mId;
	}


	public String getmMeasureTime() {
		return mMeasureTime;
	}


	public void setmMeasureTime(String mMeasureTime) {
		this.mMeasureTime = mMeasureTime;
	}


	public String getmSaveTime() {
		return mSaveTime;
	}


	public void setmSaveTime(String mSaveTime) {
		this.mSaveTime = mSaveTime;
	}


	public String getmInfo() {
		return mInfo;
	}


	public void setmInfo(String mInfo) {
		this.mInfo = mInfo;
	}
}
