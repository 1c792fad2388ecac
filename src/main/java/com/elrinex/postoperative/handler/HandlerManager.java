/*
 * Keeps a process-wide table from event names to listener lists and dispatches HandlerEvents to
 * those listeners. Listeners are added and removed per name. sendSynchronizedEvent calls them
 * directly on the caller's thread; the other senders post one message per listener, optionally
 * delayed, to a main-looper Handler whose handleMessage unpacks the pair and calls notifyView. The
 * table and handler are created once in the private constructor and shared by every caller of
 * getManager. clear empties the table and drops the instance, so the next getManager builds a new
 * one.
 */
package com.elrinex.postoperative.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HandlerManager {

	
	private static HandlerManager handlerManager;
	
	/**
	 * Each list holds at most one listener per runtime class, because addEventListener ignores a
	 * second object of a class already present.
	 */
	private Map<String,List<NotifyInterface>> tables;
	
	private Handler handler;
	
	@SuppressWarnings("rawtypes")
	private HandlerManager(){
		tables = new HashMap();
		// Bound to the main looper, so every queued notifyView runs on the UI thread whichever
		// thread sent the event.
		handler = new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				// msg.obj is a two-element array of listener then event, as built by every send
				// method below.
				Object[] obj = (Object[]) msg.obj;
				NotifyInterface view = (NotifyInterface)obj[0];
				HandlerEvent event = (HandlerEvent)obj[1];
				if (view != null){
					view.notifyView(event);
				}		
			}
		};
	}
	

	public static HandlerManager getManager(){
		if (handlerManager == null){
			handlerManager = new HandlerManager();
		}
		return handlerManager;
	}
	
	
	/**
	 * Compares exact runtime classes, not instances, so it reports whether any object of
	 * listenerClass is registered under eventName; a name with no list gives false.
	 */
	public boolean isExistNotifyInterface(String eventName,Class<?> listenerClass){
		boolean exists = false;
		boolean hasEvent = tables.containsKey(eventName);
		if (hasEvent){
			List<NotifyInterface> list = tables.get(eventName);
			for (NotifyInterface notify : list){
				if (notify.getClass().equals(listenerClass)){
					exists = true;
					break;
				}
			}
		}
		return exists;
	}
	
	
	public void addEventListener(NotifyInterface notifyInterface,String eventName){
		synchronized (handlerManager) {

			boolean hasEvent = tables.containsKey(eventName);

			if (hasEvent) {
				List<NotifyInterface> list = tables.get(eventName);
				boolean exists = false;
				for (NotifyInterface notify : list) {
					// 判断是否为同一类型的对象
					if (notify.getClass().getName()
							.equals(notifyInterface.getClass().getName())) {
						exists = true;
						break;
					}
				}
				// A different instance of an already registered class is dropped silently, so the
				// first registered object keeps receiving events until it is removed.
				if (exists) {
					return;
				} else {
					list.add(notifyInterface);
				}

			} else {
				List<NotifyInterface> list = new ArrayList<NotifyInterface>();
				list.add(notifyInterface);
				tables.put(eventName, list);
			}

		}
	}
	
	
	public void removeListener(NotifyInterface notifyInterface,String eventName){
		synchronized (handlerManager) {

			boolean hasEvent = tables.containsKey(eventName);
			if (hasEvent) {
				List<NotifyInterface> list = tables.get(eventName);
				// Removes by equality with the given instance; an emptied list stays in the map,
				// so later sends find the key but reach no one.
				list.remove(notifyInterface);
			}

		}
	}
	
	
	/**
	 * Calls notifyView directly on the caller's thread while holding the lock, so listeners have
	 * run before this returns; it scans every key instead of doing one lookup.
	 */
	public boolean sendSynchronizedEvent(HandlerEvent event){
		synchronized (handlerManager) {
			Set<String> names = tables.keySet();
			for (String name : names) {
				if (name.equals(event.getEventName())) {
					List<NotifyInterface> list = tables.get(name);
					for (NotifyInterface view : list) {
						view.notifyView(event);
					}
				}
			}

			// Every send method returns true whether or not any listener was found.
			return true;
		}
	}
	
	
	/**
	 * Posts one message per listener, each delayed by time milliseconds; all listeners share the
	 * same event object.
	 */
	public boolean sendDelayTimeEvent(HandlerEvent event,long time){
		synchronized (handlerManager) {
			if (tables.containsKey(event.getEventName())) {
				List<NotifyInterface> list = tables.get(event.getEventName());
				for (NotifyInterface view : list) {
					Object[] obj = { view, event };
					handler.sendMessageDelayed(
							handler.obtainMessage(0, obj), time);
				}
			}
			return true;
		}
	}
	
	
	public boolean sendDelayTimeEvent(String eventName,long time){
		synchronized (handlerManager) {
			if (tables.containsKey(eventName)) {
				List<NotifyInterface> list = tables.get(eventName);
				// One name-only event, with time 0 and null data, is built once and shared by
				// every listener.
				HandlerEvent event = new HandlerEvent(eventName);
				for (NotifyInterface view : list) {
					Object[] obj = { view, event };
					handler.sendMessageDelayed(
							handler.obtainMessage(0, obj), time);
				}
			}
			return true;

		}
	}
	
	
	public boolean sendEvent(HandlerEvent event){
		synchronized (handlerManager) {
			
			if (tables.containsKey(event.getEventName())) {
				List<NotifyInterface> list = tables.get(event.getEventName());
				for (NotifyInterface view : list) {
					Object[] obj = { view, event };
					// Even on the UI thread, notifyView runs later, after whatever is already in
					// the main queue, not inside this call.
					handler.obtainMessage(0, obj).sendToTarget();
				}
			}
			
			return true;
		}
	}
	
	public boolean sendEvent(String eventName){
		synchronized (handlerManager) {
			
			if (tables.containsKey(eventName)) {
				List<NotifyInterface> list = tables.get(eventName);
				HandlerEvent event = new HandlerEvent(eventName);
				for (NotifyInterface view : list) {
					Object[] obj = { view, event };
					handler.obtainMessage(0, obj).sendToTarget();
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Same behaviour as sendDelayTimeEvent(HandlerEvent, long).
	 */
	public boolean sendEvent(HandlerEvent event,long time){
		synchronized (handlerManager) {
			
			if (tables.containsKey(event.getEventName())) {
				List<NotifyInterface> list = tables.get(event.getEventName());
				for (NotifyInterface view : list) {
					Object[] obj = { view, event };
					handler.sendMessageDelayed(handler.obtainMessage(0, obj),time);
				}
			}
			
			return true;
		}
	}
	
	
	
	/**
	 * Delivers only to listeners whose runtime class equals listenerClass. Subclasses do not match.
	 */
	@SuppressWarnings("rawtypes")
	public boolean sendDirectEvent(Class listenerClass,HandlerEvent event) {
		// The event name still selects the list, so an object of listenerClass registered only
		// under other names gets nothing.
		synchronized (handlerManager) {
			if (tables.containsKey(event.getEventName())) {
				List<NotifyInterface> list = tables.get(event.getEventName());
				for (NotifyInterface view : list) {
					if (view.getClass().equals(listenerClass)) {
						Object[] obj = { view, event };
						handler.obtainMessage(0, obj).sendToTarget();
					}
				}
			}

			return true;
		}
	}
	
	
	public void clear() {

		// The handler is not asked to remove its queued messages here, so events already posted
		// can still reach their listeners after the table is emptied.
		tables.clear();
		handlerManager = null;
	}
	
	
}
