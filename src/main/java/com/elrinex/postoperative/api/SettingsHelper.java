/*
 * Static wrappers over the SharedPreferences from PostoperativeApplication.getPreferences(): typed
 * put overloads and getters with defaults, keyed by the constants below.
 */
package com.elrinex.postoperative.api;

import com.elrinex.postoperative.application.PostoperativeApplication;

public class SettingsHelper{
	
	
	public static final String NEXT_ALARM_BIND = "next_alarm_bind";
	//硬件版本
	public static final String HARDSOFT_VERISON = "hardsoft_version";
	//设备电量
	public static final String DEVICE_BATTERY = "device_battery";
	//服务器地址，设置后代替 version_t 所选的地址
	public static final String BASE_URL = "base_url";
	
	public static void put(String key,String value){
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a following get sees the value but no write error is reported.
		PostoperativeApplication.getPreferences().edit().putString(key, value).apply();
	}
	
	public static void put(String key,int value){
		PostoperativeApplication.getPreferences().edit().putInt(key, value).apply();
	}
	
	public static void put(String key,boolean value){
		PostoperativeApplication.getPreferences().edit().putBoolean(key, value).apply();
	}
	
	public static void put(String key,float value){
		PostoperativeApplication.getPreferences().edit().putFloat(key, value).apply();
	}

	/**
	 * A missing key yields the default; a key stored with another type throws ClassCastException.
	 */
	public static String getString(String key,String defaultString){
		return PostoperativeApplication.getPreferences().getString(key, defaultString);
	}
	
	public static int getInt(String key,int defaultValue){
		return PostoperativeApplication.getPreferences().getInt(key, defaultValue);
	}
	
	public static float getFloat(String key,float defaultValue){
		return PostoperativeApplication.getPreferences().getFloat(key, defaultValue);
	}
	
	public static boolean getBoolean(String key,boolean defaultValue){
		return PostoperativeApplication.getPreferences().getBoolean(key, defaultValue);
	}
	
	
}
