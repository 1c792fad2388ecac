/*
 * Measurement plan filled from JSON: averages, status, uid, begin and end strings, day and night
 * intervals and rhythm come from their own keys before BaseData adds id and save_time. The two
 * flags mIsGetPills and mIsGetBps are never read from JSON and change only through their setters.
 */
package com.elrinex.postoperative.data;

import com.elrinex.postoperative.utils.TimeUtils;

import org.json.JSONObject;

public class MeasurePlanData extends BaseData {
	
	/**
	 * Stored as ints from "avgSZ", "avgSS" and "avgML"; optInt truncates a fractional JSON value,
	 * so 120.7 becomes 120.
	 */
	private int mAvgSZ;
	private int mAvgSS;
	private int mAvgML;
	/**
	 * Kept as raw strings; only mBegin is parsed, by getStartLongTime.
	 */
	private String mBegin;
	private String mEnd;
	private int mStatus;
	private int mUid;
	/**
	 * Both intervals keep their previous value when their keys are missing.
	 */
	private int mDayInterval;
	private int mNightInterval;
	private int mRhythm;
	
	private boolean mIsGetPills;
	private boolean mIsGetBps;

	@Override
	public BaseData jsonToObject(JSONObject object) {
		mAvgSZ = object.optInt("avgSZ", mAvgSZ);
		mAvgSS = object.optInt("avgSS", mAvgSS);
		mAvgML = object.optInt("avgML", mAvgML);
		mStatus = object.optInt("status", mStatus);
		mUid = object.optInt("uid", mUid);
		mBegin = object.optString("begin", mBegin);
		mEnd = object.optString("end", mEnd);
		mDayInterval = object.optInt("day_interval", mDayInterval);
		mNightInterval = object.optInt("night_interval",mNightInterval);
		// Unlike the other keys, a missing "rhythm" resets the field to 0 instead of keeping its
		// value.
		mRhythm = object.optInt("rhythm",0);
		return super.jsonToObject(object);
	}
	
	public int getmAvgSZ() {
		return mAvgSZ;
	}




	public void setmAvgSZ(int mAvgSZ) {
		this.mAvgSZ = mAvgSZ;
	}




	public int getmNightInterval() {
		return mNightInterval;
	}




	public void setmNightInterval(int mNightInterval) {
		this.mNightInterval = mNightInterval;
	}




	public int getmDayInterval() {
		return mDayInterval;
	}




	public void setmDayInterval(int mDayInterval) {
		this.mDayInterval = mDayInterval;
	}




	public int getmAvgML() {
		return mAvgML;
	}




	public void setmAvgML(int mAvgML) {
		this.mAvgML = mAvgML;
	}




	public int getmStatus() {
		return mStatus;
	}




	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}




	public int getmUid() {
		return mUid;
	}




	public void setmUid(int mUid) {
		this.mUid = mUid;
	}




	public String getmBegin() {
		return mBegin;
	}




	public void setmBegin(String mBegin) {
		this.mBegin = mBegin;
	}




	public String getmEnd() {
		return mEnd;
	}




	public void setmEnd(String mEnd) {
		this.mEnd = mEnd;
	}




	public int getmAvgSS() {
		return mAvgSS;
	}

	public void setmAvgSS(int mAvgSS) {
		this.mAvgSS = mAvgSS;
	}

	public int getmRhythm() {
		return mRhythm;
	}




	public void setmRhythm(int mRhythm) {
		this.mRhythm = mRhythm;
	}




	/**
	 * Converts mBegin with a pattern that has no milliseconds; if "begin" was never present,
	 * mBegin is still null here unless set by setmBegin.
	 */
	public long getStartLongTime() {
		return TimeUtils.getTimeByTimeStr(mBegin, "yyyy-MM-dd HH:mm:ss");
	}

	public boolean ismIsGetBps() {
		return mIsGetBps;
	}

	public void setmIsGetBps(boolean mIsGetBps) {
		this.mIsGetBps = mIsGetBps;
	}

	public boolean ismIsGetPills() {
		return mIsGetPills;
	}

	public void setmIsGetPills(boolean mIsGetPills) {
		this.mIsGetPills = mIsGetPills;
	}
	
	
}
