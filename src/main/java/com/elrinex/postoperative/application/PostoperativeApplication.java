/*
 * Application subclass that stores itself in a static field at startup so static helpers can read
 * resources, screen size, preferences and package version without a Context. onCreate sets that
 * field and the default shared preferences first. It then records the installed version code,
 * starts the crash handler and configures the image loader. Every helper except getInstance
 * dereferences the field, so calling one before onCreate throws a NullPointerException.
 */
package com.elrinex.postoperative.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.api.CrashHandler;
import com.elrinex.postoperative.utils.ImageUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class PostoperativeApplication extends Application {
	private static PostoperativeApplication mApplication;
	public static final String VERSION_KEY = "version_key";
	/**
	 * Default shared preferences created in onCreate; UpdateManager writes its force-update flag
	 * here through getPreferences.
	 */
	private SharedPreferences mPreferences;
	public static final String PACKAGE_NAME = "com.elrinex.postoperative";
	
	public static PostoperativeApplication getInstance() {
		return mApplication;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		// Must be set before checkVersionCode, which reads and writes these preferences.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		checkVersionCode();
		CrashHandler.getInstance().init(this);
		initalizeImageLoader();
	}

	public static int getColorRes(int colorRes) {
		return mApplication.getResources().getColor(colorRes);
	}

	public static String getStringRes(int strResId) {
		return mApplication.getResources().getString(strResId);
	}

	public static String getStringRes(int strResId, Object... formatArgs) {
		return mApplication.getResources().getString(strResId, formatArgs);
	}

	public static String[] getStrings(int resId) {
		return mApplication.getResources().getStringArray(resId);
	}

	public static Drawable getDrawableRes(int drawableId) {
		return mApplication.getResources().getDrawable(drawableId);
	}
	
	public static SharedPreferences getPreferences() {
		return mApplication.mPreferences;
	}
	
	
	/**
	 * 获取正常屏幕宽度
	 */
	public static int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)mApplication.getSystemService(Context.WINDOW_SERVICE);  
	    windowManager.getDefaultDisplay().getMetrics(dm);
		// Pixels from the default display's current metrics, so the value follows the present
		// orientation; InnerDialog uses half of it.
		return dm.widthPixels;
	}
	
	/**
	 * 获取正常屏幕高度
	 */
	public static int getScreenHeight(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)mApplication.getSystemService(Context.WINDOW_SERVICE);  
	    windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	private void initalizeImageLoader() {
		// Loader threads run at NORM_PRIORITY - 2, which is 3. The disk cache holds 50 * 1024 *
		// 1024 = 52,428,800 bytes under MD5-derived file names, tasks run first in first out, and
		// memory keeps one size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.writeDebugLogs()
				.defaultDisplayImageOptions(
						ImageUtils.createDefaultOptions(R.drawable.libary_loading)).build();
		ImageLoader.getInstance().init(config);
	}
	
	private void checkVersionCode() {
		try {
			PackageInfo info = mApplication.getPackageManager()
					.getPackageInfo(PACKAGE_NAME, PackageManager.GET_CONFIGURATIONS);
			int versionCode = info.versionCode;
			int lastVersionCode = mPreferences.getInt(VERSION_KEY, 0);
			// Only raises the stored code: a stored 0 on first run, or 5, with installed 7 writes
			// 7, while installing 3 over a stored 7 leaves 7.
			if (lastVersionCode < versionCode) {
				mPreferences.edit().putInt(VERSION_KEY, versionCode)
						.apply();
			}
		} catch (Exception e) {
			// Any failure is printed and the stored code stays as it was.
			e.printStackTrace();
		}
	}
	
	public static int getSystemVersionCode(){
		int versionCode = 0;
		try {
			versionCode = mApplication.getPackageManager()
					.getPackageInfo(mApplication.getPackageName(),0).versionCode;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stays 0 when the lookup fails, matching the default that checkVersionCode reads for
		// VERSION_KEY.
		return versionCode;
	}
}
