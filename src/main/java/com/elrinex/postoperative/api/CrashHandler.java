/*
 * Installs itself as the process-wide uncaught exception handler. For each crash it writes the
 * time, device, Android version and app version, then the stack trace, to a file under
 * FileUtil.CRASH_PATH. It then hands the exception to the handler that was installed before it.
 */
package com.elrinex.postoperative.api;

import android.content.Context;

import com.elrinex.postoperative.cache.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写到FileUtil.CRASH_PATH，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The previous handler is kept so it still runs after the report. init must run before a
		// crash for that crash to be recorded.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Locale.US keeps the digits ASCII, and the pattern gives one file name per second of
			// crash time.
			String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
			FileUtil.create_file_directory(FileUtil.CRASH_PATH);
			PrintWriter pw = new PrintWriter(new FileWriter(new File(FileUtil.CRASH_PATH, "crash_" + time + ".txt")));
			pw.println("time: " + time);
			pw.println("device: " + AndroidUtils.getDeviceName() + ", Android " + AndroidUtils.getAndroidName()
					+ " (" + AndroidUtils.getAndroidCode() + ")");
			pw.println("version: " + AndroidUtils.getSoftVersionName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// If no previous handler was set, nothing further happens here after the report.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
