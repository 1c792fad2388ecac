package com.elrinex.postoperative.connect.http;

/**
 * http内容封装类
 * 
 */
public class HttpContent {

	/** 内容 */
	private Object mObject;
	/** 操作二级类型 */
	private String mType;
	/** 处理过程中不可进行其他操作 */
	private boolean mIsHandle;
	/** 处理内容 */
	private String mLoadingContent;

	/**
	 * 构造函数
	 * 
	 * @param type
	 *            二级类型
	 */
	public HttpContent(String type) {
		// This constructor leaves the object null, isHandle false and the loading text null. The
		// two-argument form uses "" for the loading text instead.
		this.mType = type;
	}

	/**
	 * 构造函数
	 * 
	 * @param type
	 *            二级类型
	 * @param object
	 *            对象内容
	 */
	public HttpContent(String type, Object object) {
		// The content does not block, and its loading text is empty.
		this(type, object, false, "");
	}

	/**
	 * 构造函数
	 *
	 * @param type
	 *            二级类型
	 * @param object
	 *            对象内容
	 * @param isHandle
	 *            处理过程中不可进行其他操作
	 * @param loading
	 *            提示内容
	 */
	public HttpContent(String type, Object object, boolean isHandle, String loading) {
		this.mType = type;
		this.mObject = object;
		this.mIsHandle = isHandle;
		this.mLoadingContent = loading;
	}

	/**
	 * 判断是否有处理阻塞过程
	 * @return
	 */
	public boolean isIsHandle() {
		return mIsHandle;
	}

	public String getType() {
		return mType;
	}

	public Object getObject() {
		return mObject;
	}

	public String getLoadingContent() {
		return mLoadingContent;
	}
}
