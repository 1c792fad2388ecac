/*
 * Blood pressure reading filled from JSON; it reads its own keys, then lets BaseData read id and
 * save_time and returns the same object.
 */
package com.elrinex.postoperative.data;

import com.elrinex.postoperative.utils.TimeUtils;

import org.json.JSONObject;

public class BloodPressureData extends BaseData {
	
	private int mHeigh;
	private int mLow;
	private int mPulseRate;
	private int mModel;
	/**
	 * Not read from JSON; it is set only through setmPlanId.
	 */
	private int mPlanId;
	
	@Override
	public BaseData jsonToObject(JSONObject object) {
		mHeigh=object.optInt("heigh", mHeigh);
		mLow=object.optInt("low", mLow);
		mPulseRate=object.optInt("pulse_rate", mPulseRate);
		mModel=object.optInt("model", mModel);
		// No fallback here, so a missing "time" key sets mMeasureTime to the empty string instead
		// of keeping it.
		mMeasureTime=object.optString("time");
		return super.jsonToObject(object);
	}

	public int getmHeigh() {
		return mHeigh;
	}

	public void setmHeigh(int mHeigh) {
		this.mHeigh = mHeigh;
	}

	public int getmLow() {
		return mLow;
	}

	public void setmLow(int mLow) {
		this.mLow = mLow;
	}

	public int getmPulse() {
		return mPulseRate;
	}

	public void setmPulse(int mPulse) {
		this.mPulseRate = mPulse;
	}

	public int getmModel() {
		return mModel;
	}

	public void setmModel(int mModel) {
		this.mModel = mModel;
	}

	public int getmPlanId() {
		return mPlanId;
	}

	public void setmPlanId(int mPlanId) {
		this.mPlanId = mPlanId;
	}
	
	/**
	 * The pattern has milliseconds after a space, unlike the seconds-only pattern MeasurePlanData
	 * uses for its begin time.
	 */
	public long getStartLongTime() {
		return TimeUtils.getTimeByTimeStr(mMeasureTime, "yyyy-MM-dd HH:mm:ss SSS");
	}
}
