/*
 * Carries an event name, a time and an optional payload from a sender through HandlerManager to
 * each listener. The name is the only field the manager matches on.
 */
package com.elrinex.postoperative.handler;

public class HandlerEvent {

	private String eventName;
	
	private long eventTime;
	
	private Object object;
	

	public HandlerEvent(String eventName) {
		// Name-only events get time 0 and null data, so listeners must handle getData() returning
		// null.
		this(eventName,0,null);
	}


	public HandlerEvent(String eventName, long eventTime, Object object) {
		super();
		this.eventName = eventName;
		this.eventTime = eventTime;
		this.object = object;
	}


	public String getEventName() {
		return eventName;
	}


	public long getEventTime() {
		return eventTime;
	}


	public Object getData() {
		return object;
	}
	
	public void setEventName(String eventName){
		this.eventName = eventName;
	}
	
}
