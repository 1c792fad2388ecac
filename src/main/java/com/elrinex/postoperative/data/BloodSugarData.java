/*
 * Blood sugar reading filled from JSON: the value comes from "data" and the measure time from
 * "date", each kept when its key is missing.
 */
package com.elrinex.postoperative.data;

import org.json.JSONObject;

public class BloodSugarData extends BaseData {
	
	private double mValue;
	/**
	 * Not read from JSON; only setmStatus changes it.
	 */
	private int mStatus;
	private int mType;
	
	@Override
	public BaseData jsonToObject(JSONObject object) {
		mValue=object.optDouble("data", mValue);
		mMeasureTime=object.optString("date",mMeasureTime);
		mType=object.optInt("type", mType);
		return super.jsonToObject(object);
	}
	public double getmValue() {
		return mValue;
	}
	public void setmValue(double mValue) {
		this.mValue = mValue;
	}
	public int getmStatus() {
		return mStatus;
	}
	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	public int getmType() {
		return mType;
	}
	public void setmType(int mType) {
		this.mType = mType;
	}
}
