/*
 * Turns an image URI from a picker into a readable file path. It tries, in turn, document ids for
 * external storage and media documents, the media store's data column for content URIs, and the
 * path of file URIs. If none gives a readable file, it copies the stream into a temporary file and
 * returns that file's path.
 */
package com.elrinex.postoperative.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.elrinex.postoperative.cache.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoImageUtil {

	/**
	 * Resolves a picked image (document, content or file uri) to a file path. When the provider
	 * gives no path, the image is copied to USER_ICON_TMP_PATH and that copy's path is returned.
	 */
	public static String getPath(Context context, Uri uri) {
		String path = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids take the form type:rest. For example, primary:DCIM/a.jpg maps to the
			// external storage root plus /DCIM/a.jpg, and image:42 maps to the media row whose _id
			// is 42.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// Non-primary volumes and ids without a colon leave path null, which leads to the
				// copy below.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
					path = Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				path = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			path = getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		}
		// Also covers a path that was found but cannot be read.
		if (path == null || !new File(path).canRead()) {
			path = copyToTemp(context, uri);
		}
		return path;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			// Only the data column is requested, and only the first row is used.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
			// A null cursor or an empty result falls through and returns null.
			if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) cursor.close();
		}
		return null;
	}

	private static String copyToTemp(Context context, Uri uri) {
		// Named by the current millisecond, so separate picks get different file names.
		File file = new File(FileUtil.USER_ICON_TMP_PATH, System.currentTimeMillis() + "_pick");
		FileUtil.checkFile(file);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			FileUtil.copyFile(in, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(in);
			// Both streams are closed even if the copy failed. The path is returned whether or not
			// the copy succeeded.
			IOUtils.close(out);
		}
		return file.getAbsolutePath();
	}
}
