/*
 * Formats ECG times and builds cache file paths for downloaded ECG records, which unZip can then
 * extract beside themselves. LEADER_NAMES lists twelve lead labels in order.
 */
package com.elrinex.postoperative.utils;

import android.text.TextUtils;

import com.elrinex.postoperative.cache.Cache;
import com.elrinex.postoperative.cache.FileUtil;
import com.elrinex.postoperative.data.HeartData;
import com.elrinex.postoperative.entity.Patient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ECGUtils {

	public static String[] LEADER_NAMES = { "I", "II","III","avR","avL","avF", "V1", "V2", "V3","V4", "V5", "V6" };

	/**
	 * Formats in the device's default time zone, with hours on a 24-hour clock.
	 */
	public static String getECGStartTime(long timestamp) {
		// 格式化
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(timestamp));
	}

	/**
	 * 
	 * @param time
	 *            毫秒时间戳
	 */
	public static String getECGRecordTime(long time) {
		// 转换为秒
		time = time / 1000;

		// For example, 3,725,000 ms becomes 3725 s, giving 01:02:05; hours do not wrap at 24.
		long s = time % 60;
		long m = time / 60 % 60;
		long h = time / 60 / 60;
		String str = String.format("%02d:%02d:%02d", h, m, s);
		return str;
	}

	/**
	 * 取得该时间戳对应的采样时间
	 * 
	 * @param position
	 *            采样点
	 * @param sampleRate
	 *            采样率，每一秒的采样点数
	 */
	public static String getSamplingTimeString(int position, int sampleRate) {
		// Integer division drops any fractional second; for example, position 15100 at 250 samples
		// per second is 60 s, shown as 00:01:00. sampleRate must not be zero.
		int seconds = position / sampleRate;
		long s = seconds % 60;
		long m = seconds / 60 % 60;
		long h = seconds / 60 / 60;
		String str = String.format("%02d:%02d:%02d", h, m, s);
		return str;
	}

	public static String getFileNameUrl(String url) {
		String fileName = null;
		if (!TextUtils.isEmpty(url)) {
			int lastIndex = url.lastIndexOf("/");
			// Cuts from the last slash, which stays in the result: "a/b/c.zip" gives "/c.zip".
			fileName = url.substring(lastIndex, url.length());
		}
		return fileName;
	}

	/**
	 * Returns null when the record has no URL; otherwise it returns the file path under
	 * CACHE_SINGLE_ECG for this patient, named after the URL's last segment.
	 */
	public static File isExistSingleEcgFile(Patient patient, HeartData data) {
		String url = data.getmUrl();
		File file = null;
		if (!TextUtils.isEmpty(url)) {
			String fileName = getFileNameUrl(url);
			file = FileUtil.createPathFile(Cache.CACHE_SINGLE_ECG,
					patient.getmId(), fileName);
		}
		return file;
	}

	/**
	 * Works like isExistSingleEcgFile, but under CACHE_ECG.
	 */
	public static File isExistTkEcgFile(Patient patient, HeartData data) {
		String url = data.getmUrl();
		File file = null;
		if (!TextUtils.isEmpty(url)) {
			String fileName = getFileNameUrl(url);
			file = FileUtil.createPathFile(Cache.CACHE_ECG,
					patient.getmId(), fileName);
		}
		return file;
	}
	
	public static void unZip(File file){
		// Extracts into the archive's own directory, which is the path up to its last slash.
		int lastIndex = file.getAbsolutePath().lastIndexOf("/");
		ZipUtil zipUtil = new ZipUtil();
		zipUtil.unZip(file.getAbsolutePath(), file.getAbsolutePath().substring(0, lastIndex));
	}

}
