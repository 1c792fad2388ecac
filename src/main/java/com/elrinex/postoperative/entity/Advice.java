/*
 * Carries one advice entry with its user id, begin and end strings, text, send flag and a JSON
 * data array, and serializes them as request parameters.
 */
package com.elrinex.postoperative.entity;

import com.elrinex.postoperative.api.RequestString;

import java.io.Serializable;

import org.json.JSONArray;

public class Advice implements Serializable {
	private int mId;
	private int mUid;
	private String mBegin;
	private String mEnd;
	private String mAdvice;
	private int mSend;
	private JSONArray mDataArray;

	public JSONArray getDataArray() {
		return mDataArray;
	}

	public void setDataArray(JSONArray dataArray) {
		this.mDataArray = dataArray;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getUid() {
		return mUid;
	}

	public void setUid(int uid) {
		this.mUid = uid;
	}

	public String getBegin() {
		return mBegin;
	}

	public void setBegin(String begin) {
		this.mBegin = begin;
	}

	public String getEnd() {
		return mEnd;
	}

	public void setEnd(String end) {
		this.mEnd = end;
	}

	public String getAdvice() {
		return mAdvice;
	}

	public void setAdvice(String advice) {
		this.mAdvice = advice;
	}

	public int getSend() {
		return mSend;
	}

	public void setSend(int send) {
		this.mSend = send;
	}

	/**
	 * Adds the parameters in a fixed order and returns RequestString's text. Any exception,
	 * including the one from calling toString on a null data array, is caught and yields null, so
	 * callers must check for null.
	 */
	public String generateString() {
		String result = null;
		try{
			RequestString string = new RequestString();
			string.addParam("uid", mUid);
			string.addParam("begin", mBegin);
			string.addParam("end", mEnd);
			string.addParam("advice", mAdvice);
			string.addParam("send", mSend);
			string.addParam("data", mDataArray.toString());
			result = string.toString();
		}catch (Exception e){
			
		}
		return result;
	}
}
