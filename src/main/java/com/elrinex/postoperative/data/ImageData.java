/*
 * Image record filled from JSON, with plain get/set accessors instead of the m-prefixed ones of
 * the other records.
 */
package com.elrinex.postoperative.data;

import org.json.JSONObject;

public class ImageData extends BaseData {
	
	private String mPath;
	private int mType;
	private String mTypename;
	private String mName;
	/**
	 * Kept apart from the inherited mSaveTime: this reads "save_date", BaseData reads "save_time".
	 */
	private String mSaveDate;
	private String mImageDate;
	
	@Override
	public BaseData jsonToObject(JSONObject object) {
		mName = object.optString("name", mName);
		mTypename = object.optString("typename", mTypename);
		mType = object.optInt("type", mType);
		// The path comes from the "files2" key; every key in this method keeps the current value
		// when missing.
		mPath = object.optString("files2", mPath);
		mImageDate = object.optString("image_date",mImageDate);
		mSaveDate = object.optString("save_date",mSaveDate);
		// Subclass keys are read first, then BaseData fills id and save_time and returns this
		// object.
		return super.jsonToObject(object);
	}
	
	public String getPath() {
		return mPath;
	}
	public void setPath(String mPath) {
		this.mPath = mPath;
	}
	public int getType() {
		return mType;
	}
	public void setType(int mType) {
		this.mType = mType;
	}
	public String getTypename() {
		return mTypename;
	}
	public void setTypename(String mTypename) {
		this.mTypename = mTypename;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getSaveDate() {
		return mSaveDate;
	}
	public void setSaveDate(String mSaveDate) {
		this.mSaveDate = mSaveDate;
	}
	public String getImageDate() {
		return mImageDate;
	}
	public void setImageDate(String mImageDate) {
		this.mImageDate = mImageDate;
	}
}
