/*
 * Static helpers reporting device and app facts: IMEI, versionName, SDK level, release, model, and
 * a foreground check. Each Context lookup uses one Context captured from the application instance
 * when the class first loads, so callers pass none. Package lookups print NameNotFoundException
 * and return an empty string instead.
 */
package com.elrinex.postoperative.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;

import java.util.List;

public class AndroidUtils {
	
	/**
	 * Set once in the static block; if PostoperativeApplication.getInstance() returns null at that
	 * moment, every method that uses sContext throws NullPointerException.
	 */
	private static final Context sContext;
	
	static{
		sContext = PostoperativeApplication.getInstance();
	}

	/**
	 * 获取IMEI号
	 * @return
	 */
	public static String getImei(){
		TelephonyManager telephonyManager = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	/**
	 * 获得版本号,对应的是AndroidManifest.xml文件中的versionName属性
	 */
	public static String getSoftVersionName() {
		String versionName = "";
		PackageManager packageManager = sContext.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(sContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			// A package without a versionName reports null; mapping it to "" means this method
			// never returns null.
			if(packageInfo.versionName == null){
				versionName = "";
			}else{
				versionName = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	public static String getHardVersionName(){
		return "V" + 1.0f;
	}
	public static String getSystemVersion(){
		String version = "";
		try {
			// Same lookup without flags, but here a null versionName is returned as null.
			PackageInfo pi = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);  
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		return version;
	}
	
	public static int getAndroidCode(){
		return Build.VERSION.SDK_INT;
	}
	
	public static String getAndroidName(){
		return Build.VERSION.RELEASE;
	}
	
	public static String getDeviceName(){
		return Build.MODEL;
	}
	
	public static int getAppID(){
		return 1;
	}
	
	/**
	 * 是否在前台
	 */
	public static boolean judgeIsActive(){
		boolean isActive = false;
		ActivityManager activityManager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// True needs both the HomeActivity.IS_ALIVE flag and a running process named exactly like
		// this package; with the flag false the list is fetched but not scanned.
		if(HomeActivity.IS_ALIVE){
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(sContext.getPackageName())) {
					isActive = true;
					break;
				}
			}
		}
		return isActive;
	}
}
