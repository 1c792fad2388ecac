package com.elrinex.postoperative.utils;

import com.elrinex.postoperative.cache.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class IOUtils {

	/** Null-safe; a failing close is only printed (callers close in finally). */
	public static void close(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(File file) {
		FileUtil.deleteFile(file);
	}
}
