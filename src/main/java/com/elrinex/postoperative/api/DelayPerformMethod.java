package com.elrinex.postoperative.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DelayPerformMethod {
	
	private static DelayPerformMethod manager;
	
	/**
	 * Bound to the main looper, so the target method always runs on the main thread, whatever
	 * thread posts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg){
			Object[] objs = (Object[]) msg.obj;
			// An empty argument array becomes null, so the no-argument method is looked up.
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
	 * @param method
	 * @param obj
	 */
	public void performMethodDelayTime(long time, Object object, String method, Object...obj){
		// Message layout is {target, method name, argument array}; handleMessage reads it back by
		// these indexes.
		Object[] objs = new Object[]{object, method,obj};
	
		Message message = new Message();
		message.what = 0;
		message.obj = objs;
		handler.sendMessageDelayed(message, time);
	}
	
	
	private void invoke(Object object, String methodName, Object[] obj) {
		try {
			Class<?>[] classs = null;
			if (obj != null && obj.length > 0) {
				classs = new Class<?>[obj.length];
				for (int i = 0; i < obj.length; i++) {
					// Wrapper types with a static TYPE field map to primitives, so an Integer
					// argument matches an int parameter, not an Integer one. A null argument
					// throws here.
					@SuppressWarnings("unchecked")
					Class<Object> cc = (Class<Object>) obj[i].getClass();
					Field f = null;
					try {
						f = cc.getDeclaredField("TYPE");
					} catch (Exception ex) {
					}
					// 包装类型换成对应的基本类型
					if (f != null) {
						cc = (Class<Object>) ((Class<?>) f.get(null));
					}
					classs[i] = cc;
				}
			}

			Method method;
			if (classs == null){
				// getMethod finds public methods only, including inherited ones.
				method = object.getClass().getMethod(methodName);
			} else {
				try {
					method = object.getClass().getMethod(methodName, classs);
				} catch (NoSuchMethodException e) {
					// An argument of a subclass fits a parameter of its superclass, as in a direct call.
					method = null;
					for (Method m : object.getClass().getMethods()) {
						Class<?>[] types = m.getParameterTypes();
						boolean fits = m.getName().equals(methodName) && types.length == classs.length;
						for (int i = 0; fits && i < types.length; i++) fits = types[i].isAssignableFrom(classs[i]);
						if (fits) method = m;
					}
					if (method == null) throw e;
				}
			}
			method.setAccessible(true);
			method.invoke(object,obj);
		} catch (Exception ex) {
			// Any lookup or call failure is printed and swallowed.
			ex.printStackTrace();
		}
	}
}
