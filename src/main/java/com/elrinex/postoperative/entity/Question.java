/*
 * Holds one consultation message between a patient and doctors. jsonToObject fills it from a
 * server JSON object, and generateString turns it into request parameters. Reading updates the
 * object in place and returns it. The outgoing form depends on the attachment type: plain text or
 * a voice file.
 */
package com.elrinex.postoperative.entity;

import com.elrinex.postoperative.api.JsonToObject;
import com.elrinex.postoperative.api.RequestString;
import com.elrinex.postoperative.utils.Constant;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Question implements Serializable, JsonToObject<Question> {

	protected int mId;
	protected int mPatientId;
	protected int mDoctorId;
	protected int mDfthDoctorId;
	protected int mPlid;
	protected int mUserType;
	protected String mName;
	protected String mMessage;
	protected long mTime;
	protected int mAttchmentType;
	protected String mAttchmentUri;
	protected String mLink;
	/**
	 * This field is never read from JSON, so it must be set before generateString sends a voice
	 * message.
	 */
	protected File mFile;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getPatientId() {
		return mPatientId;
	}

	public void setPatientId(int patientId) {
		this.mPatientId = patientId;
	}

	public int getDfthDoctorId() {
		return mDfthDoctorId;
	}

	public void setDfthDoctorId(int dfthDoctorId) {
		this.mDfthDoctorId = dfthDoctorId;
	}

	public int getDoctorId() {
		return mDoctorId;
	}

	public void setDoctorId(int doctorId) {
		this.mDoctorId = doctorId;
	}

	public int getPlid() {
		return mPlid;
	}

	public void setPlid(int plid) {
		this.mPlid = plid;
	}

	public int getUserType() {
		return mUserType;
	}

	public void setUserType(int userType) {
		mUserType = userType;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public int getAttchmentType() {
		return mAttchmentType;
	}

	public void setAttchmentType(int attchmentType) {
		this.mAttchmentType = attchmentType;
	}

	public String getAttchmentUri() {
		return mAttchmentUri;
	}

	public void setAttchmentUri(String attchmentUri) {
		this.mAttchmentUri = attchmentUri;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		this.mLink = link;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		this.mTime = time;
	}

	public File getFile() {
		return mFile;
	}

	public void setFile(File file) {
		this.mFile = file;
	}

	@Override
	public Question jsonToObject(JSONObject data) {
		mId = data.optInt("id", mId);
		mPatientId = data.optInt("u_id", mPatientId);
		mDoctorId = data.optInt("d_id", mDoctorId);
		mDfthDoctorId = data.optInt("e_id", mDfthDoctorId);
		mPlid = data.optInt("plid", mPlid);
		mUserType = data.optInt("nametype", mUserType);
		mName = data.optString("name", mName);
		mMessage = data.optString("message", mMessage);
		mTime = data.optLong("time", mTime);
		mAttchmentUri = data.optString("attachment_uri2", mAttchmentUri);
		mAttchmentType = data.optInt("attachment_type", mAttchmentType);
		mLink = data.optString("link", mLink);
		return this;
	}

	/**
	 * uid and plid are always added; other attachment types add nothing more. A null message or
	 * file makes the call throw; the exception is caught, so null is returned.
	 */
	public String generateString() {
		String result = null;
		try {
			RequestString string = new RequestString();
			string.addParam("uid", mPatientId);
			string.addParam("plid", mPlid);
			if (mAttchmentType == Constant.Question.MESSAGE_TEXT) {
				// The text is URL-encoded as UTF-8 before addParam, so a space becomes "+" and
				// non-ASCII characters become percent escapes.
				String text = URLEncoder.encode(mMessage, "utf-8");
				string.addParam("text", text);
			} else if (mAttchmentType == Constant.Question.MESSAGE_VOICE) {
				string.addParam("attachmentFileName", mFile.getName());
				// The content-type parameter receives the attachment type number itself, and type
				// is sent as the long value 2.
				string.addParam("attachmentContentType", mAttchmentType);
				string.addParam("type", 2L);
			}
			result = string.toString();
		} catch (Exception e) {

		}
		return result;
	}
}
