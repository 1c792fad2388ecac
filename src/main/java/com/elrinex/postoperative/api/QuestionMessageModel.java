/*
 * Serializable message in a question thread: sender name and type, text, time, plid, title,
 * description, attachment and question-count fields, held with plain getters and setters.
 * Instances sort ascending by time through compareTo. getmOtherHeadPicture and getLink compute
 * their results instead of returning stored fields.
 */
package com.elrinex.postoperative.api;

import com.elrinex.postoperative.connect.http.HttpUrl;

import java.io.Serializable;

/**
 * Ordered by time.
 */
public class QuestionMessageModel implements Serializable,Comparable<QuestionMessageModel>{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Target tokens; getLink in this class always returns NOTTHING.
	 */
	public static final String TO_ECG = "to:heart";  
	public static final String TO_BP = "to:bloodpress";
	public static final String TO_BG = "to:bloodsugar";
	public static final String TO_BIDS = "to:bloodlipids";
	public static final String TO_KIDNEY = "to:kidney";   
	public static final String NOTTHING = "to:nothing";  
	
	/**
	 * Values for userType; only DOCTOR changes behaviour in this class, in getmOtherHeadPicture.
	 */
	public static final int ME = 1;
	public static final int OTHER = 2;
	public static final int DOCTOR = 3;
	
	protected String name;
	protected int mId;
	protected int userType;
	protected String message;
	protected long time;
	protected int plid;
	protected String description;
	protected String title;
	protected String mOtherHeadPicture;
	
	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public QuestionMessageModel(){
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}


	public int getPlid() {
		return plid;
	}

	public void setPlid(int plid) {
		this.plid = plid;
	}

	public String getLink() {
		return NOTTHING;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	protected int mMessageId;
	protected int mAttchmentType;
	protected String mAttchmentUri;
	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public int getmMessageId() {
		return mMessageId;
	}

	public void setmMessageId(int mMessageId) {
		this.mMessageId = mMessageId;
	}

	public int getmAttchmentType() {
		return mAttchmentType;
	}

	public void setmAttchmentType(int mAttchmentType) {
		this.mAttchmentType = mAttchmentType;
	}

	public String getmAttchmentUri() {
		return mAttchmentUri;
	}

	public void setmAttchmentUri(String mAttchmentUri) {
		this.mAttchmentUri = mAttchmentUri;
	}
	public int getmQuestionCount() {
		return mQuestionCount;
	}

	public void setmQuestionCount(int mQuestionCount) {
		this.mQuestionCount = mQuestionCount;
	}

	protected int mQuestionCount;
	/**
	 * The stored mOtherHeadPicture is ignored: a DOCTOR message builds the doctor URL with eid set
	 * to mId, e.g. mId 42 gives "<url>?eid=42"; every other user type gets "".
	 */
	public String getmOtherHeadPicture() {
		if ( userType == DOCTOR) {
			return HttpUrl.get_DOCTOR_MESSAGE_URL()+"?eid="+mId;
		}
		return "";
	}

	public void setmOtherHeadPicture(String mOtherHeadPicture) {
		this.mOtherHeadPicture = mOtherHeadPicture;
	}

	@Override
	public int compareTo(QuestionMessageModel another) {
		// Long.compare cannot overflow as a subtraction cast to int could; equal times compare as
		// 0, so a stable sort keeps their relative order.
		return Long.compare(time, another.time);
	}
}
