/*
 * Calls a method on an object by name after a delay, on the main thread. performMethodDelayTime
 * packs target, name and arguments into a Message for a main-looper Handler; when it arrives,
 * invoke finds the Method by reflection and calls it. Every failure, including exceptions from the
 * called method, is caught and printed, so the caller learns nothing.
 */
package com.elrinex.postoperative.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DelayPerformMethod {
	
	private static DelayPerformMethod manager;
	
	private Handler handler = new Handler(Looper.getMainLooper()){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg){
			Object[] objs = (Object[]) msg.obj;
			// An empty argument array becomes null, so invoke looks for a method with no
			// parameters.
			if(((Object[])objs[2]).length > 0){
				invoke(objs[0], (String)objs[1], (Object[]) objs[2]);
			} else {
				invoke(objs[0], (String)objs[1], null);
			}
		}
	};
	
	public static synchronized DelayPerformMethod getMethod(){
		if(manager == null){
			manager = new DelayPerformMethod();
		}
		return manager;
	}
	
	/**
	 * 延迟指定时间后在主线程调用对象的方法
	 * @param time
	 * @param object
	 * @param methodName
	 * @param args
	 */
	public void performMethodDelayTime(long time, Object object, String methodName, Object...args){
		Object[] objs = new Object[]{object, methodName,args};
	
		Message message = new Message();
		message.what = 0;
		message.obj = objs;
		handler.sendMessageDelayed(message, time);
	}
	
	
	private void invoke(Object object, String methodName, Object[] args) {
		try {
			Class<?>[] argumentTypes = null;
			if (args != null && args.length > 0) {
				argumentTypes = new Class<?>[args.length];
				for (int i = 0; i < args.length; i++) {
					// A null argument throws here; the catch below drops the call.
					@SuppressWarnings("unchecked")
					Class<Object> argumentType = (Class<Object>) args[i].getClass();
					Field typeField = null;
					try {
						typeField = argumentType.getDeclaredField("TYPE");
					} catch (Exception ex) {
					}
					// 包装类型换成对应的基本类型
					if (typeField != null) {
						// Wrappers hold their primitive class in a static TYPE field, so e.g.
						// setAlpha(0.5f) arrives as Float and is looked up as setAlpha(float).
						argumentType = (Class<Object>) ((Class<?>) typeField.get(null));
					}
					argumentTypes[i] = argumentType;
				}
			}

			Method method;
			if (argumentTypes == null){
				// getMethod sees only public methods, inherited ones included.
				method = object.getClass().getMethod(methodName);
			} else {
				try {
					method = object.getClass().getMethod(methodName, argumentTypes);
				} catch (NoSuchMethodException e) {
					// An argument of a subclass fits a parameter of its superclass, as in a direct call.
					method = null;
					for (Method candidate : object.getClass().getMethods()) {
						Class<?>[] types = candidate.getParameterTypes();
						boolean fits = candidate.getName().equals(methodName) && types.length == argumentTypes.length;
						for (int i = 0; fits && i < types.length; i++) fits = types[i].isAssignableFrom(argumentTypes[i]);
						// If several overloads fit, the last one getMethods lists wins.
						if (fits) method = candidate;
					}
					if (method == null) throw e;
				}
			}
			method.setAccessible(true);
			method.invoke(object,args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
