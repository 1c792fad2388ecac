package com.elrinex.postoperative.utils;

import com.elrinex.postoperative.cache.FileUtil;

import java.io.File;

/**
 * Thin front for cache.FileUtil.
 */
public class FileUtils {

	/** 录音文件的存储路径, under the program root (FileUtil.VOICE_STORE_PATH alone is relative to "/"). */
	public static final String VOICE_STORE_PATH = FileUtil.PROGRAM_ROOT_PATH + FileUtil.VOICE_STORE_PATH;

	public static void checkFile(File file) {
		FileUtil.checkFile(file);
	}

	public static void deleteFile(File file) {
		FileUtil.deleteFile(file);
	}
}
