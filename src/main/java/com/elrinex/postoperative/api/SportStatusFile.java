/*
 * Reads motion status values from a .sport file stored beside an ECG recording: one 8-byte record
 * per 25 sample points, with the status as a short at byte 6 of each record.
 */
package com.elrinex.postoperative.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 运动状态文件类
 */
public class SportStatusFile {
	
	public static final int STATUS_PEACEFUL = 0;		//安静
	public static final int STATUS_SLOW_MOTION = 100; 	//慢速运动
	public static final int STATUS_FAST_MOTION = 200;	//高速运动
	public static final int STATUS_UNKNOWN = -1;		//未知状态
	
	private RandomAccessFile mFile;	//运动状态文件
	
	/**
	 * 创建运动状态文件对象
	 * @param path 	运动状态文件路径不带".sport"后缀名
	 * @throws FileNotFoundException
	 */
	public SportStatusFile(String path) throws FileNotFoundException {
		File file = new File(path + ".sport");
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		mFile = new RandomAccessFile(file, "rw");
	}
	
	/**
	 * 取得指定位置的状态值
	 * @param pos	在文件中的位置
	 * @return	int 状态值
	 */
	public int getStatus(int pos) {
		try {
			if (mFile != null) {
				// E.g. pos 130 is record 130 / 25 = 5, read at 5 * 8 + 6 = 46; readShort is
				// big-endian, and a read past the end returns STATUS_PEACEFUL.
				long newpos = pos / 25;
				mFile.seek(newpos * 8 + 6);
				return mFile.readShort();
			}
		} catch (IOException e) {}
		return SportStatusFile.STATUS_PEACEFUL;
	}

	public void close() throws IOException {
		mFile.close();
	}
	
}
