/*
 * Medication plan filled from JSON; its per string lists dose times and is what
 * EatedPill.createPills splits into per-time groups.
 */
package com.elrinex.postoperative.data;

import org.json.JSONObject;

public class MedicationPlan extends BaseData {

	private String mBeign;
	private String mEnd;
	private float mDose;
	private String mSource;
	private String mName;
	private int mType;
	/**
	 * Comma-separated "time dose" entries, each split on a single space by EatedPill.createPills.
	 */
	private String mPer;
	private String mUnit;
	private String mEffect;
	private long mUpdateTime;
	/**
	 * Not read from JSON; setmPlanId is the only way to set it.
	 */
	private int mPlanId;
	
	@Override
	public BaseData jsonToObject(JSONObject object) {
		// BaseData runs first here, then every field below is overwritten whether or not its key
		// exists.
		super.jsonToObject(object);
		// Without fallbacks, missing keys give the empty string for strings, 0 for type and
		// update_time, and NaN for dose, which the float cast keeps as NaN.
		mBeign=object.optString("begin");
		mEnd=object.optString("end");
		mDose=(float) object.optDouble("dose");
		mSource=object.optString("source");
		mName=object.optString("name");
		mType=object.optInt("type");
		mPer=object.optString("per");
		mUnit=object.optString("unit");
		mEffect=object.optString("effect");
		mUpdateTime=object.optLong("update_time");
		// Returns this directly; the super call above already returned the same object.
		return this;
	}

	public String getmBeign() {
		return mBeign;
	}

	public void setmBeign(String mBeign) {
		this.mBeign = mBeign;
	}

	public String getmEnd() {
		return mEnd;
	}

	public void setmEnd(String mEnd) {
		this.mEnd = mEnd;
	}

	public float getmDose() {
		return mDose;
	}

	public void setmDose(float mDose) {
		this.mDose = mDose;
	}

	public String getmSource() {
		return mSource;
	}

	public void setmSource(String mSource) {
		this.mSource = mSource;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public String getmPer() {
		return mPer;
	}

	public void setmPer(String mPer) {
		this.mPer = mPer;
	}

	public String getmUnit() {
		return mUnit;
	}

	public void setmUnit(String mUnit) {
		this.mUnit = mUnit;
	}

	public String getmEffect() {
		return mEffect;
	}

	public void setmEffect(String mEffect) {
		this.mEffect = mEffect;
	}

	public long getmUpdateTime() {
		return mUpdateTime;
	}

	public void setmUpdateTime(long mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}

	public int getmPlanId() {
		return mPlanId;
	}

	public void setmPlanId(int mPlanId) {
		this.mPlanId = mPlanId;
	}
}
