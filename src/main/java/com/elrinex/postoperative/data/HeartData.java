/*
 * ECG record filled from JSON: begin and end times, heart counts, the server result and a URL are
 * read from their own keys before BaseData adds id and save_time. Every field but mUrl keeps its
 * current value when its key is missing.
 */
package com.elrinex.postoperative.data;

import org.json.JSONObject;

/**
 * 心电数据
 *
 */
public class HeartData extends BaseData {
	
	//本地保存时间
	private long mSaveHeartTime;
	
	//测量开始时间
	private long mBeginTime;
	
	//测量结束时间
	private long mEndTime;
	
	//平均心率
	private int mAvgRate;
	
	//pvc数量
	private int mPvcCount;
	
	//sp数量
	private int mSpCount;
	
	private int mHeartCount;
	
	private int mECGIndex;
	
	private String mServiceResult;
	private String mUrl;

	@Override
	public BaseData jsonToObject(JSONObject object) {
		// Begin, end and save times are read as longs, unlike the string times of the other
		// records.
		mBeginTime=object.optLong("begin", mBeginTime);
		mEndTime=object.optLong("end",mEndTime);
		// Read from "saveTime", separate from the "save_time" key that BaseData stores in
		// mSaveTime.
		mSaveHeartTime=object.optLong("saveTime",mSaveHeartTime);
		mAvgRate=object.optInt("avgRate", mAvgRate);
		mPvcCount=object.optInt("pvcCount", mPvcCount);
		mSpCount=object.optInt("spCount",mSpCount);
		mHeartCount=object.optInt("heartCount",mHeartCount);
		// JSON keys are case-sensitive, so only "ECGIndex" fills this field.
		mECGIndex=object.optInt("ECGIndex",mECGIndex);
		mServiceResult=object.optString("serviceResult", mServiceResult);
		// Without a fallback, a missing "url" key turns mUrl into the empty string rather than
		// keeping the old value.
		mUrl=object.optString("url");
		return super.jsonToObject(object);
	}

	public long getmSaveHeartTime() {
		return mSaveHeartTime;
	}

	public void setmSaveHeartTime(long mSaveHeartTime) {
		this.mSaveHeartTime = mSaveHeartTime;
	}

	public long getmBeginTime() {
		return mBeginTime;
	}

	public void setmBeginTime(long mBeginTime) {
		this.mBeginTime = mBeginTime;
	}

	public long getmEndTime() {
		return mEndTime;
	}

	public void setmEndTime(long mEndTime) {
		this.mEndTime = mEndTime;
	}

	public int getmAvgRate() {
		return mAvgRate;
	}

	public void setmAvgRate(int mAvgRate) {
		this.mAvgRate = mAvgRate;
	}

	public int getmPvcCount() {
		return mPvcCount;
	}

	public void setmPvcCount(int mPvcCount) {
		this.mPvcCount = mPvcCount;
	}

	public int getmSpCount() {
		return mSpCount;
	}

	public void setmSpCount(int mSpCount) {
		this.mSpCount = mSpCount;
	}

	public int getmHeartCount() {
		return mHeartCount;
	}

	public void setmHeartCount(int mHeartCount) {
		this.mHeartCount = mHeartCount;
	}

	public int getmECGIndex() {
		return mECGIndex;
	}

	public void setmECGIndex(int mECGIndex) {
		this.mECGIndex = mECGIndex;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getmServiceResult() {
		return mServiceResult;
	}

	public void setmServiceResult(String mServiceResult) {
		this.mServiceResult = mServiceResult;
	}
}
