/*
 * Runs a ViewRunnable on a new thread or on the caller's thread, and relays its progress and end
 * result to a PublishListener through the HandlerManager event bus. Each executor listens for two
 * event names made from random UUIDs, so another executor's events do not match them. publish and
 * end post events. notifyView passes progress to onProgress; on the end event it calls endProgress
 * and unsubscribes both names, so each run has to call end for the listening to stop.
 */
package com.elrinex.postoperative.thread;

import com.elrinex.postoperative.handler.HandlerEvent;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.handler.NotifyInterface;

import java.util.UUID;

public class RunableExecutor implements NotifyInterface {
	
	private final String UPDATE_EVENT = UUID.randomUUID().toString();
	private final String END_EVENT = UUID.randomUUID().toString();
	
	private PublishListener mListener;
	public RunableExecutor(PublishListener listener){
		this.mListener = listener;
	}
	
	/**
	 * ad:代理线程
	 * @param r
	 */
	public void executor(ViewRunnable r){
		// Subscribing before the task starts means an early publish or end is not missed.
		this.addEvent();
		r.setExecutor(this);
		new Thread(r).start();
	}
	
	/**
	 * ad:线程执行
	 * @param r
	 */
	public void executorSync(ViewRunnable r){
		this.addEvent();
		r.setExecutor(this);
		r.run();
	}
	
	public void publish(int progress)
	{
		// Without a listener, nothing is posted.
		if (mListener != null) {
			
			HandlerEvent e = new HandlerEvent(UPDATE_EVENT, 0, progress);
			HandlerManager.getManager().sendEvent(e);
		}
	}
	
	private void addEvent(){
		HandlerManager.getManager().addEventListener(this, UPDATE_EVENT);
		HandlerManager.getManager().addEventListener(this, END_EVENT);
	}
	private void removeEvent(){
		HandlerManager.getManager().removeListener(this, UPDATE_EVENT);
		HandlerManager.getManager().removeListener(this, END_EVENT);
	}
	
	public void end(Object t)
	{
		HandlerEvent e = new HandlerEvent(END_EVENT, 0, t);
		HandlerManager.getManager().sendEvent(e);
	}
	
	/* (non-Javadoc)
	 * @see NotifyInterface#notifyView(HandlerEvent)
	 */
	@Override
	public boolean notifyView(HandlerEvent e) {
		String eventName = e.getEventName();
		if (eventName.equals(UPDATE_EVENT)) {
			if(mListener != null)
				mListener.onProgress((Integer)e.getData());
		}else{
			if(mListener != null)
				mListener.endProgress(e.getData());
			// Running again needs another executor call, which subscribes again.
			removeEvent();
		}
		return false;
	}

	public interface PublishListener{
		void onProgress(int progress);
		void endProgress(Object result);
	}

}
