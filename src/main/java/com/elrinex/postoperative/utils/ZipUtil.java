package com.elrinex.postoperative.utils;

import com.elrinex.postoperative.cache.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Extracts every file entry of the zip into destDir by its bare file name (so the .ecg/.dat/.sport
	 * files land beside the zip). The zip itself is kept. Errors are only printed.
	 */
	public void unZip(String zipPath, String destDir) {
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				if (entry.isDirectory()) continue;
				File out = new File(destDir, new File(entry.getName()).getName());
				FileOutputStream os = new FileOutputStream(out);
				try {
					FileUtil.copyFile(in, os);
				} finally {
					IOUtils.close(os);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(in);
		}
	}
}
