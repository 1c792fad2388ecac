/*
 * Stand-in for the Umeng update service, which can't be had here. It offers the version held in
 * `published` (null: no update), answers a check on the main thread after the caller has set its
 * listener, "downloads" the package into the app's cache with progress, and installs through
 * the system's package viewer.
 */
package com.umeng.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** The version the update service publishes; null when there is none. */
	public static UpdateResponse published;

	/** When set, a download ends unfinished (result 0) and writes no package. */
	public static boolean interrupted;

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	public static void setDefault() {
		updateListener = null;
		downloadListener = null;
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setRichNotification(boolean rich) {
	}

	public static void setUpdateUIStyle(int style) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void forceUpdate(Context context) {
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(published != null ? 0 : 1, published);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse info) {
		new AlertDialog.Builder(context).setTitle(info.version).setMessage(info.updateLog)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static File downloadedFile(Context context, UpdateResponse info) {
		File file = apkFile(context, info);
		return file.exists() ? file : null;
	}

	public static void startDownload(final Context context, final UpdateResponse info) {
		final UmengDownloadListener listener = downloadListener;
		if (listener != null) listener.OnDownloadStart();
		for (int i = 1; i <= 4; i++) {
			final int percent = i * 25;
			HANDLER.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.OnDownloadUpdate(percent);
					if (percent < 100) return;
					File file = apkFile(context, info);
					try {
						if (interrupted) throw new IOException("interrupted");
						FileOutputStream out = new FileOutputStream(file);
						out.write((info.version + "\n" + info.updateLog).getBytes("UTF-8"));
						out.close();
						if (listener != null) listener.OnDownloadEnd(1, file.getAbsolutePath());
					} catch (Exception e) {
						if (listener != null) listener.OnDownloadEnd(0, null);
					}
				}
			}, i * 100L);
		}
	}

	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static File apkFile(Context context, UpdateResponse info) {
		return new File(context.getCacheDir(), "update_" + info.version + ".apk");
	}
}
