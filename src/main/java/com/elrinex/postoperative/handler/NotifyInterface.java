/*
 * Receiver side of HandlerManager: notifyView is called once per dispatched event, and the manager
 * ignores its return value.
 */
package com.elrinex.postoperative.handler;

/**
 * 作为消息的接收端 
 *
 */
public interface NotifyInterface {

	public boolean notifyView(HandlerEvent event);
}
