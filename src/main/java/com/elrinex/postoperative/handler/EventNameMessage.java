/*
 * String keys for HandlerManager's listener table. A listener registered under one of these names
 * receives only events whose name equals it exactly.
 */
package com.elrinex.postoperative.handler;

/**
 * Handler里面的事件类型的常量定义
 * 
 *
 */
public class EventNameMessage {

	/** 消息有改变 **/
	public static final String MESSAGE_CHANGE = "message_change";
	
	public static final String MESSAGE_CHANGE_OTHER = "message_change_other";
	
	
	/** 是否弹出更新提示窗 **/
	public static final String IS_NEED_FORCE_UPDATE = "is_need_force_update";
	
	/**
	 * Like every constant here, it is only a lookup key; senders and listeners must use the same
	 * string for an event to arrive.
	 */
	public static final String USER_UNRIGISTER = "user_unrigister";
	
	public static final String USER_LOGIN_OK = "user_login_ok";
	
	public static final String USER_LOGIN_FAILED = "user_login_failed";
	
	public static final String USER_DISAGREE = "user_disagree";
}
